/*
 * Base for one table's reader: the constructor fixes conn, schema and name and reads the server
 * version once through VersionUtil. Subclasses report existence, DDL, comment, statistics and the
 * names of sub-objects of each kind listed by getSubObjTypes.
 */
package com.hh.frame.dbobj2.base;

import com.hh.frame.dbobj2.version.VersionBean;
import com.hh.frame.dbobj2.version.VersionUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 表对象基类
 */
public abstract class AbsTab {
    protected Connection conn;
    protected String schema;
    protected String tabName;
    /**
     * 系统表中记录的表名
     */
    protected String qConTabName;
    /**
     * 建表语句是否带上存储信息（表空间等）
     */
    public boolean constainStoreInfo = true;
    protected VersionBean versionBean;

    public AbsTab(Connection conn, String schema, String tabName) {
        this.conn = conn;
        this.schema = schema;
        this.tabName = tabName;
        // It starts as tabName; subclasses can change it when the catalog holds another form of
        // the name.
        this.qConTabName = tabName;
        this.versionBean = VersionUtil.getDbVersion(conn);
    }

    public abstract Map<String, String> getStat() throws SQLException;

    public abstract LinkedHashSet<String> getSubObjNames(Enum<?> subObjType) throws SQLException;

    public abstract Set<Enum<?>> getSubObjTypes() throws SQLException;

    public abstract String getCreateSql() throws SQLException;

    public abstract Boolean exist() throws SQLException;

    public abstract String getComment() throws SQLException;
}
