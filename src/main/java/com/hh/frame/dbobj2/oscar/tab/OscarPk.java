/*
 * Holds the connection, schema, table name and a list of object names for primary key constraints,
 * and reports its kind as TabObjEnum.PK. The shown code only stores these values.
 */
package com.hh.frame.dbobj2.oscar.tab;

import com.hh.frame.dbobj2.TabObjEnum;

import java.sql.Connection;
import java.util.List;

/**
 * <p/>
 * 主键约束
 *
 */
public class OscarPk {
    protected Connection conn;
    protected String schema;
    protected String tabName;
    protected List<String> objNames;

    public OscarPk(Connection conn, String schema, String tabName, List<String> objNames) {
        this.conn = conn;
        this.schema = schema;
        this.tabName = tabName;
        this.objNames = objNames;
    }

    public TabObjEnum getTabObjType() {
        return TabObjEnum.PK;
    }
}
