/*
 * Base for Oracle PL/SQL units that can be recompiled: the object is fixed by schema, kind and
 * name, and subclasses implement compile.
 */
package com.hh.frame.dbobj2.ora.pack;

import com.hh.frame.dbobj2.ora.OraSessionEnum;

import java.sql.Connection;

/**
 * 可编译的 PL/SQL 对象：函数、存储过程、包
 */
public abstract class AbsOraPackObj {
    protected Connection conn;
    protected String schema;
    protected Enum<?> objType;
    protected String objName;
    /**
     * 为 true 时从 DBA_ 视图读取
     */
    public boolean isDbaQuery = false;

    public AbsOraPackObj(Connection conn, String schema, OraSessionEnum objType, String objName) {
        this.conn = conn;
        this.schema = schema;
        this.objType = objType;
        this.objName = objName;
    }

    public abstract void compile();
}
