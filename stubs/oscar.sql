-- STAND-IN, for tests only: the part of the Oscar data dictionary that the library's Oscar queries name
-- (oscar/tab/OscarTable, AbsOscarTable, OscarColumn, oscar/OscarObjSqlUtil, util/RefenerceUtil), as
-- empty H2 tables (PostgreSQL mode); tests insert the rows. It is not Oscar's dictionary.
-- obj_description and sys_relation_size are H2 aliases of com.hh.frame.stubs.OscarFunctions;
-- sys_description only backs obj_description.
SET BUILTIN_ALIAS_OVERRIDE TRUE;
CREATE TABLE sys_namespace (oid BIGINT, nspname VARCHAR);
CREATE TABLE sys_class (oid BIGINT, relname VARCHAR, relnamespace BIGINT, relkind VARCHAR, reloftype BIGINT);
CREATE TABLE sys_index (indexrelid BIGINT, indrelid BIGINT, indisprimary BOOLEAN, indisunique BOOLEAN);
CREATE TABLE sys_constraint (conname VARCHAR, conrelid BIGINT, confrelid BIGINT, contype VARCHAR);
CREATE TABLE sys_type (oid BIGINT, typname VARCHAR);
CREATE TABLE sys_partitioned_table (partrelid BIGINT, parttype1 INT, parttype2 INT, partcnt INT, subhashcnt INT, interval_str VARCHAR);
CREATE TABLE sys_partkey (partrelid BIGINT, keylevel INT, keyno INT, colname VARCHAR);
CREATE TABLE sys_partition (oid BIGINT, parentrelid BIGINT, partno INT, partname VARCHAR, part_key_values VARCHAR);
CREATE TABLE sys_subpart_template (partrelid BIGINT, position INT, templatedef VARCHAR);
CREATE TABLE sys_tables (schemaname VARCHAR, tablename VARCHAR, tableowner VARCHAR);
CREATE TABLE v_sys_tables (table_schem VARCHAR, table_name VARCHAR, tablename VARCHAR);
CREATE TABLE sys_description (objoid BIGINT, description VARCHAR);
CREATE SCHEMA info_schem;
CREATE TABLE info_schem.columns (table_schem VARCHAR, table_name VARCHAR, column_name VARCHAR, ordinal_position INT,
    data_type VARCHAR, character_maximum_length INT, numeric_precision INT, numeric_scale INT, column_default VARCHAR, is_nullable VARCHAR);
CREATE ALIAS obj_description FOR 'com.hh.frame.stubs.OscarFunctions.objDescription';
CREATE ALIAS sys_relation_size FOR 'com.hh.frame.stubs.OscarFunctions.relationSize';
