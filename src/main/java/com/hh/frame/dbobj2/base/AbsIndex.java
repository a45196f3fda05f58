/*
 * Base for a per-database index reader on one table: subclasses build CREATE statements from conn,
 * schema, tabName and objNames.
 */
package com.hh.frame.dbobj2.base;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * 一张表上的索引
 */
public abstract class AbsIndex {
    protected Connection conn;
    protected String schema;
    protected String tabName;
    protected List<String> objNames;

    public AbsIndex(Connection conn, String schema, String tabName, List<String> objNames) {
        this.conn = conn;
        this.schema = schema;
        this.tabName = tabName;
        this.objNames = objNames;
    }

    public abstract List<String> getCreateSqls() throws SQLException;
}
