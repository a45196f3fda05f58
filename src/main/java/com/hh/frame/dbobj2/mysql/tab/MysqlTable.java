/*
 * Checks whether a MySQL base table exists and fetches its DDL from the server.
 */
package com.hh.frame.dbobj2.mysql.tab;

import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * mysql 表
 */
public class MysqlTable {
    private final Connection conn;
    private final String schema;
    private final String tabName;

    public MysqlTable(Connection conn, String schema, String tabName) {
        this.conn = conn;
        this.schema = schema;
        this.tabName = tabName;
    }

    public Boolean exist() throws SQLException {
        // Only BASE TABLE rows count, so a view of the same name gives false.
        String sql = "select table_name from information_schema.tables where table_schema = ? and table_name = ? and table_type = 'BASE TABLE'";
        return SqlQueryUtil.existData(conn, sql, schema, tabName);
    }

    public String getCreateSql() throws SQLException {
        String sql = "SHOW CREATE TABLE `%s`.`%s`";
        // Backticks inside names are doubled so that each part stays one quoted identifier; the
        // DDL is the Create Table column, read under its lowercased label.
        return SqlQueryUtil.selectOneStrMap(conn, String.format(sql, schema.replace("`", "``"), tabName.replace("`", "``"))).get("create table");
    }
}
