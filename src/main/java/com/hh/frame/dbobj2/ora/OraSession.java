/*
 * Implements AbsSession for an Oracle schema: object names come from ALL_OBJECTS filtered by owner
 * and by the type name in OraSessionEnum, the statistics count those names for five kinds, and the
 * session id and open transaction are read from V$SESSION and V$TRANSACTION for the current SID.
 */
package com.hh.frame.dbobj2.ora;

import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj2.base.AbsSession;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.EnumUtils;

/**
 * Oracle实例数据操作类
 */
public class OraSession extends AbsSession {

    public OraSession(Connection conn, String schema) {
        super(conn, schema);
    }

    @Override
    public Map<String, String> getStat() throws SQLException {
        Map<String, String> map = new LinkedHashMap<>();
        // Each entry runs its own query, five in all, and each count is turned into a string.
        map.put("表格", getSubObjNames(OraSessionEnum.table).size() + "");
        map.put("视图", getSubObjNames(OraSessionEnum.view).size() + "");
        map.put("函数", getSubObjNames(OraSessionEnum.function).size() + "");
        map.put("存储过程", getSubObjNames(OraSessionEnum.procedure).size() + "");
        map.put("序列", getSubObjNames(OraSessionEnum.sequence).size() + "");
        return map;
    }

    /**
     * 按 ALL_OBJECTS 中的对象类型取名称，按名称排序
     */
    @Override
    public LinkedHashSet<String> getSubObjNames(Enum<?> subObjType) throws SQLException {
        String sql = "select object_name from all_objects where owner = ? and object_type = ? order by object_name";
        // The kind is looked up by constant name, so any enum whose constant name matches an
        // OraSessionEnum name works; any other name throws IllegalArgumentException.
        String dbType = OraSessionEnum.valueOf(subObjType.name()).getDbType();
        // The set keeps the ORDER BY order.
        return new LinkedHashSet<>(SqlQueryUtil.selectOneColumn(conn, sql, schema, dbType));
    }

    @Override
    public Set<Enum<?>> getSubObjTypes() throws SQLException {
        return new LinkedHashSet<>(EnumUtils.getEnumList(OraSessionEnum.class));
    }

    @Override
    public String getSessionId() throws SQLException {
        // Formats the id as sid,serial#, for example 123,4567.
        String sql = "SELECT (s.sid || ',' || s.serial#) as sid FROM v$session s WHERE s.sid = SYS_CONTEXT('USERENV', 'SID')";
        return SqlQueryUtil.selectOneColumn(conn, sql).get(0);
    }

    /**
     * 当前会话是否有未提交的事务
     */
    @Override
    public Boolean hasCommit() throws SQLException {
        String sql = "select t.addr from v$transaction t join v$session s on t.addr = s.taddr where s.sid = SYS_CONTEXT('USERENV', 'SID')";
        // The join yields a row only while this session has a transaction, so a count above 0
        // means one is open.
        return SqlQueryUtil.getCountSql(conn, sql) > 0;
    }
}
