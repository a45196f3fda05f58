-- Stand-in, run on MariaDB by OceanBaseSessionMysqlTest: the two OceanBase internal tables that
-- OceanBaseSession reads for the synonyms of a MySQL-mode tenant, with only the columns its query names.
DROP DATABASE IF EXISTS oceanbase;
CREATE DATABASE oceanbase;
CREATE TABLE oceanbase.__all_database (database_id BIGINT, database_name VARCHAR(128));
CREATE TABLE oceanbase.__all_synonym (synonym_name VARCHAR(128), database_id BIGINT);
