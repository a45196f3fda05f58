/*
 * Reads server-level MySQL metadata over one JDBC connection: the schema list and schema
 * properties from information_schema.schemata, InnoDB tablespaces from
 * INFORMATION_SCHEMA.INNODB_TABLESPACES, and the DDL of a database. Each method builds one SQL
 * string and hands it to SqlQueryUtil, which returns the rows as string maps.
 */
package com.hh.frame.dbobj2.mysql;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.common.util.db.SqlStrUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class MysqlDatabase {

    /**
     * 获取所有表空间SQL
     */
    public static final String GET_TABLESPACE = "SELECT NAME AS TABLESPACE_NAME,PAGE_SIZE,ZIP_PAGE_SIZE,SPACE_TYPE," +
            "FILE_SIZE,ALLOCATED_SIZE,SERVER_VERSION,STATE FROM INFORMATION_SCHEMA.INNODB_TABLESPACES";

    /**
     * 获取所有数据库
     */
    public static final String GET_DATABASE = "select schema_name as database_name ,default_character_set_name as default_character," +
            "default_collation_name as sort_type from information_schema.schemata";

    private final Connection conn;

    public MysqlDatabase(Connection conn) {
        this.conn = conn;
    }


    public List<Map<String, String>> getAllSchema() throws SQLException {
        return SqlQueryUtil.selectStrMapList(conn, GET_DATABASE);
    }

    public List<Map<String, String>> getAllTableSpace() throws SQLException {
        return SqlQueryUtil.selectStrMapList(conn, GET_TABLESPACE);
    }

    /**
     * The name is passed through SqlStrUtil.dealSingleQuote and the result replaces %s with no
     * added quotes, so it stands as the whole literal in the WHERE clause.
     */
    public Map<String, String> getTableSpaceProp(String name) throws SQLException {
        String sql = "SELECT NAME AS TABLESPACE_NAME,PAGE_SIZE,ZIP_PAGE_SIZE,SPACE_TYPE," +
                "FILE_SIZE,ALLOCATED_SIZE,SERVER_VERSION,STATE FROM INFORMATION_SCHEMA.INNODB_TABLESPACES WHERE NAME = %s";
        return SqlQueryUtil.selectOneStrMap(conn, String.format(sql, SqlStrUtil.dealSingleQuote(DBTypeEnum.mysql, name)));
    }

    public Map<String, String> getProp(String name) throws SQLException {
        return SqlQueryUtil.selectOneStrMap(conn, String.format(GET_DATABASE + " WHERE schema_name = %s",
                SqlStrUtil.dealSingleQuote(DBTypeEnum.mysql, name)));
    }

    /**
     * Backticks in the name are doubled so it stays one quoted identifier, e.g. a`b becomes
     * `a``b`; the statement text is read from the value keyed "create database".
     */
    public String getCreateSql(String name) throws SQLException {
        String sql = "SHOW CREATE DATABASE `%s`";
        return SqlQueryUtil.selectOneStrMap(conn, String.format(sql, name.replace("`", "``"))).get("create database");
    }
}
