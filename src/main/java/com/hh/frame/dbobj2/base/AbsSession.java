/*
 * Base for a per-database view of one schema: subclasses report the object kinds they handle, the
 * object names of each kind, per-kind counts, the current session id and whether a transaction is
 * open, all read through conn.
 */
package com.hh.frame.dbobj2.base;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 一个 schema 下的会话对象
 */
public abstract class AbsSession {
    protected Connection conn;
    protected String schema;

    public AbsSession(Connection conn, String schema) {
        this.conn = conn;
        this.schema = schema;
    }

    /**
     * 各类对象的统计
     */
    public abstract Map<String, String> getStat() throws SQLException;

    public abstract LinkedHashSet<String> getSubObjNames(Enum<?> subObjType) throws SQLException;

    public abstract Set<Enum<?>> getSubObjTypes() throws SQLException;

    public abstract String getSessionId() throws SQLException;

    /**
     * 是否有未提交的事务
     */
    public abstract Boolean hasCommit() throws SQLException;
}
