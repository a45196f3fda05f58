-- STAND-IN, for tests only: the part of the SQL Server data dictionary that the project's SQL Server
-- queries name (SqlserverFindObjUtil, the sqlserver branch of RefenerceUtil), for StandInDriver's H2
-- database in MSSQLServer mode. It is not SQL Server. Tables and the columns named only, no rows.
--
-- INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS and TABLE_CONSTRAINTS are not made here: H2 has its own
-- INFORMATION_SCHEMA, with both views and every column the query names, and refuses to replace them
-- or take rows into them. They list H2's own constraints, so a test gets its rows there by creating
-- real tables with a FOREIGN KEY, and inserts the matching sys rows itself.
--
-- Types that differ from SQL Server, so that the given SQL reads like it does there:
-- sysobjects.id is text, as the find query unions it with '' (SQL Server makes '' the int 0; H2 can't
-- convert '' to a number); sysobjects.xtype is VARCHAR, not CHAR(2) (H2 doesn't pad a CHAR for an
-- IN list of several values), so tests insert 'U', not 'U '.
CREATE SCHEMA sys;
CREATE TABLE sys.sysobjects (id VARCHAR(11), name NVARCHAR(128), uid SMALLINT, xtype VARCHAR(2), parent_obj INT);
CREATE TABLE sys.schemas (name NVARCHAR(128), schema_id INT);
CREATE TABLE sys.types (name NVARCHAR(128), schema_id INT, is_user_defined BIT);
CREATE TABLE sys.objects (name NVARCHAR(128), object_id INT, schema_id INT);
