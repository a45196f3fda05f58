-- STAND-IN, for tests only: the part of the Informix catalog that RefenerceUtil's informix branch reads,
-- with only the columns it names, for StandInDriver's jdbc:informix-sqli: URLs. It is not Informix.
-- No rows: tests insert them.
CREATE TABLE systables(tabid INT, owner VARCHAR(32), tabname VARCHAR(128));
CREATE TABLE sysconstraints(constrid INT, constrname VARCHAR(128), tabid INT, constrtype CHAR(1));
CREATE TABLE sysreferences(constrid INT, ptabid INT);
