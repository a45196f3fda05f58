/*
 * Base for a per-database column reader bound to one table: subclasses query conn for column
 * definitions and comments, keyed by column name in a LinkedHashMap, which keeps the order entries
 * are put in.
 */
package com.hh.frame.dbobj2.base;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;

/**
 * 一张表的列
 */
public abstract class AbsColumn {
    protected Connection conn;
    protected String schema;
    protected String tabName;
    /**
     * 系统表中记录的表名
     */
    protected String qConTabName;

    public AbsColumn(Connection conn, String schema, String tabName) {
        this.conn = conn;
        this.schema = schema;
        this.tabName = tabName;
        // It starts equal to tabName; subclasses can replace it when the catalog stores the name
        // in another form.
        this.qConTabName = tabName;
    }

    /**
     * 列名到列定义
     */
    public abstract LinkedHashMap<String, String> getDefMap() throws SQLException;

    /**
     * 列名到注释
     */
    public abstract LinkedHashMap<String, String> getCommentMap() throws SQLException;
}
