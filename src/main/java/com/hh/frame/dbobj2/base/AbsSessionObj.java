/*
 * Base for one named object in a schema, fixed by conn, schema, kind and name; subclasses check
 * whether it exists and build its CREATE statement.
 */
package com.hh.frame.dbobj2.base;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * schema 下一个有名字的对象
 */
public abstract class AbsSessionObj {
    protected Connection conn;
    protected String schema;
    protected Enum<?> objType;
    protected String objName;

    public AbsSessionObj(Connection conn, String schema, Enum<?> objType, String objName) {
        this.conn = conn;
        this.schema = schema;
        this.objType = objType;
        this.objName = objName;
    }

    public abstract Boolean exist() throws SQLException;

    public abstract String getCreateSql() throws SQLException;
}
