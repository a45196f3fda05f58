/*
 * Lists, counts and inspects the objects of one MySQL schema on a connection held by AbsSession.
 * getSubObjNames dispatches on the kind: tables and tablespaces have their own queries, and every
 * other kind goes through getObjectSubObjNames. That method chooses a catalog from the server
 * version read once in the constructor. getStat counts each kind by calling getSubObjNames and
 * adds the schema's data size from MysqlObjSqlUtil.
 */
package com.hh.frame.dbobj2.mysql;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.common.util.db.SqlStrUtil;
import com.hh.frame.dbobj2.base.AbsSession;
import com.hh.frame.dbobj2.version.VersionBean;
import com.hh.frame.dbobj2.version.VersionUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.EnumUtils;

/**
 * Mysql实例数据操作类
 */
public class MysqlSession extends AbsSession {

    /**
     * Server version read once from the connection; it chooses between mysql.proc and
     * information_schema.routines when routines are listed.
     */
    private final VersionBean versionBean;

    public MysqlSession(Connection conn, String schema) {
        super(conn, schema);
        versionBean = VersionUtil.getDbVersion(conn);
    }

    /**
     * Every count is a separate query; tablespaces are not counted here, and the size entry is
     * text such as 5.00 MB or an error label.
     */
    @Override
    public Map<String, String> getStat() throws SQLException {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("表格", getSubObjNames(MysqlSessionEnum.table).size() + "");
        map.put("视图", getSubObjNames(MysqlSessionEnum.view).size() + "");
        map.put("函数", getSubObjNames(MysqlSessionEnum.function).size() + "");
        map.put("存储过程", getSubObjNames(MysqlSessionEnum.procedure).size() + "");
        map.put("触发器", getSubObjNames(MysqlSessionEnum.trigger).size() + "");
        map.put("定时任务", getSubObjNames(MysqlSessionEnum.job).size() + "");
        map.put("数据库占用空间", MysqlObjSqlUtil.getDBTotalSize(conn, schema));
        return map;
    }

    /**
     * The kind is compared by constant name ignoring case; anything other than table and tab_space
     * falls through to getObjectSubObjNames, which throws for names it does not handle.
     */
    @Override
    public LinkedHashSet<String> getSubObjNames(Enum<?> subObjType) throws SQLException {
        if (subObjType.name().equalsIgnoreCase(MysqlSessionEnum.table.name())) {
            return getTableNames(schema);
        } else if (subObjType.name().equalsIgnoreCase(MysqlSessionEnum.tab_space.name())) {
            return getTabSpaceNames(schema);
        }

        return getObjectSubObjNames(schema, subObjType);
    }

    @Override
    public Set<Enum<?>> getSubObjTypes() throws SQLException {
        List<MysqlSessionEnum> sessionEnums = EnumUtils.getEnumList(MysqlSessionEnum.class);
        return new LinkedHashSet<>(sessionEnums);
    }


    /**
     * A blank schema lists every tablespace; repeated names from the FILES rows collapse in the
     * set, which keeps first-seen order.
     */
    private LinkedHashSet<String> getTabSpaceNames(String schema) throws SQLException {
        String sql = MysqlObjSqlUtil.getQueryTabSpaceSubObjSQL(schema);
        List<String> tabSpaceNameList = SqlQueryUtil.selectOneColumn(conn, sql);
        return new LinkedHashSet<>(tabSpaceNameList);
    }

    /**
     * Views are excluded by table_type; the set keeps the order in which the rows arrive.
     */
    private LinkedHashSet<String> getTableNames(String schema) throws SQLException {
        StringBuffer sb = new StringBuffer();
        sb.append(" select table_name  ");
        sb.append(" from information_schema.tables  ");
        sb.append(" where table_schema=" + SqlStrUtil.dealSingleQuote(DBTypeEnum.mysql, schema) + " and table_type='BASE TABLE'");

        List<String> tabNames = SqlQueryUtil.selectOneColumn(conn, sb.toString());
        return new LinkedHashSet<>(tabNames);
    }

    private LinkedHashSet<String> getObjectSubObjNames(String schema, Enum<?> mysqlObj) throws SQLException {
        StringBuffer sql = new StringBuffer();

        if (mysqlObj == null) {
            throw new RuntimeException("mysqlObj不能为空");
        }

        String schemaLiteral = SqlStrUtil.dealSingleQuote(DBTypeEnum.mysql, schema);

        if (mysqlObj.name().equalsIgnoreCase(MysqlSessionEnum.function.name())) {
            String mysqlType = "FUNCTION";
            // When getBigVer() is below 8, e.g. 5, and VersionUtil.isTiDB is false, routine names
            // come from mysql.proc; otherwise, e.g. 8, they come from information_schema.routines
            // filtered by routine_type.
            if (versionBean.getBigVer() <8 && !VersionUtil.isTiDB(conn)){
                sql.append(String.format("select `name` from mysql.proc where db = %s and `type` = '%s'",schemaLiteral,mysqlType));
            } else {
                sql.append(String.format("select routine_name from information_schema.routines where routine_schema=%s and routine_type='%s';",schemaLiteral,mysqlType));
            }

        } else if (mysqlObj.name().equalsIgnoreCase(MysqlSessionEnum.procedure.name())) {
            String mysqlType = "PROCEDURE";
            if (versionBean.getBigVer() <8 && !VersionUtil.isTiDB(conn)){
                sql.append(String.format("select `name` from mysql.proc where db = %s and `type` = '%s'",schemaLiteral,mysqlType));
            } else {
                sql.append(String.format("select routine_name from information_schema.routines where routine_schema=%s and routine_type='%s';",schemaLiteral,mysqlType));
            }
        } else if(mysqlObj.name().equalsIgnoreCase(MysqlSessionEnum.view.name())){
            // Views, events (the job kind) and triggers are read from information_schema, filtered
            // by their schema column.
            sql.append(String.format("SELECT table_name from information_schema.VIEWS  where table_schema = %s ",schemaLiteral));
        } else if(mysqlObj.name().equalsIgnoreCase(MysqlSessionEnum.job.name())){
            sql.append(String.format("SELECT event_name from information_schema.events  where event_schema = %s ",schemaLiteral));
        } else if(mysqlObj.name().equalsIgnoreCase(MysqlSessionEnum.trigger.name())){
            sql.append(String.format("SELECT trigger_name from information_schema.triggers  where trigger_schema = %s ",schemaLiteral));
        } else {
            // Kinds with no query here end in a RuntimeException; table and tab_space never reach
            // this point from getSubObjNames.
            throw  new RuntimeException(String.format("%s -- 暂不包含的对象类型",mysqlObj.name()));
        }

        List<String> lists = SqlQueryUtil.selectOneColumn(conn, sql.toString());
        return new LinkedHashSet<>(lists);
    }

    @Override
    public String getSessionId() throws SQLException {
        // 获取Session id
        String sql = "SELECT CONNECTION_ID() as sid";
        // CONNECTION_ID() gives the thread id of this connection; the first row of the single
        // column is returned as text.
        return SqlQueryUtil.selectOneColumn(conn,sql).get(0);
    }

    /**
     * 判断是否存在事务记录
     */
    @Override
    public Boolean hasCommit()  throws SQLException {
        // True when the count query reports at least one open InnoDB transaction of this connection.
        int count = SqlQueryUtil.getCountSql(conn, "select * from information_schema.innodb_trx where trx_mysql_thread_id = CONNECTION_ID()");
        return count > 0;
    }
}
