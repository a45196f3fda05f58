/*
 * Base for database objects that need the server version: the constructor reads it from conn once
 * through VersionUtil and keeps it in versionBean for subclasses.
 */
package com.hh.frame.dbobj2.base;

import com.hh.frame.dbobj2.version.VersionBean;
import com.hh.frame.dbobj2.version.VersionUtil;

import java.sql.Connection;

/**
 * 数据库对象基类，构造时读取数据库版本
 */
public abstract class AbsObj {
    protected Connection conn;
    protected String schema;
    protected VersionBean versionBean;

    public AbsObj(Connection conn, String schema) {
        this.conn = conn;
        this.schema = schema;
        this.versionBean = VersionUtil.getDbVersion(conn);
    }
}
