/*
 * Builds and runs Oracle data-dictionary queries scoped to one schema and returns the rows as
 * string maps through SqlQueryUtil. Most queries are format templates whose '%s' placeholder
 * receives the schema name after quote has doubled its single quotes. getChildList picks a
 * template by object type from GET_CHILD_SQL_MAP, and the name helpers pull one column out of its
 * rows. Other methods check package status, list objects with an optional row cap, and read the
 * recycle bin, choosing the DBA or user view by whether the given user appears among password-file
 * users.
 */
package com.hh.frame.dbobj2.ora;

import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class OraSchema {
    private final String schemaName;
    private final Connection conn;

    public OraSchema(Connection conn, String schemaName) {
        this.conn = conn;
        this.schemaName = schemaName;
    }


    public List<Map<String, String>> getChildList(OraSessionEnum childType) throws SQLException {
        // A type with no entry in GET_CHILD_SQL_MAP gives a null template, and String.format then
        // throws NullPointerException. Templates without a placeholder run unchanged, because
        // format ignores surplus arguments.
        return SqlQueryUtil.selectStrMapList(conn,String.format(GET_CHILD_SQL_MAP.get(childType), quote(this.schemaName)));
    }

    private static String quote(String value) {
        // Doubling the quotes keeps the value inside the '...' literal of the templates: O'HARA
        // becomes O''HARA. A null stays null, which String.format prints as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    public List<String> getAllTabName() throws SQLException {
        List<Map<String, String>> list = getChildList(OraSessionEnum.table);
        List<String> names = new ArrayList<>();
        for (Map<String, String> map : list) {
            // Reads the key matching the table_name alias of GET_ALL_TABLE; a row without that key
            // adds null to the list.
            names.add(map.get("table_name"));
        }
        return names;
    }
    public List<String > getAllViewName() throws SQLException {
        List<Map<String, String>> list = getChildList(OraSessionEnum.view);
        List<String> names = new ArrayList<>();
        for (Map<String, String> map : list) {
            // Reads the key matching the view_name alias of GET_ALL_VIEW.
            names.add(map.get("view_name"));
        }
        return names;
    }

    public List<Map<String, String>> queryIsVaild(String objName) throws SQLException {
        // Returns one row per matching package specification or body, with its type and status.
        // The list is empty when the schema has no package of that name.
        String sql ="SELECT OBJECT_TYPE TYPE, STATUS\n" +
                "  FROM ALL_OBJECTS\n" +
                " WHERE OWNER = '%s'\n" +
                "   AND OBJECT_TYPE in ('PACKAGE', 'PACKAGE BODY')\n" +
                "   and OBJECT_NAME = '%s'\n";
        return SqlQueryUtil.selectStrMapList(conn,String.format(sql, quote(this.schemaName), quote(objName)));
    }

    public List<Map<String, String>> getAllObj(String amount) throws SQLException {
        // With a non-empty amount, the second placeholder becomes the pattern plus a row cap:
        // amount " 50 " gives not like 'BIN$%' AND rownum <=50. Otherwise only the pattern is
        // inserted. The % in the pattern is an argument rather than part of the format, so format
        // leaves it as it is. A non-numeric amount makes parseLong throw NumberFormatException.
        // Oracle assigns rownum before ORDER BY in the same query, so the cap picks rows first and
        // sorts only those.
        return  SqlQueryUtil.selectStrMapList(conn, String.format(GET_ALL_OBJ, quote(this.schemaName),StringUtils.isNotEmpty(amount)? "'BIN$%' AND rownum <=" + Long.parseLong(amount.trim()) : "'BIN$%'"));
    }

    /**
     * Built per instance as an anonymous HashMap subclass filled by an initializer block. The
     * serialVersionUID is declared because that subclass inherits HashMap's Serializable.
     */
    private final Map<OraSessionEnum, String> GET_CHILD_SQL_MAP = new HashMap<OraSessionEnum, String>() {
        private static final long serialVersionUID = -5942071816905925031L;
        {
            put(OraSessionEnum.table, GET_ALL_TABLE);
            put(OraSessionEnum.view, GET_ALL_VIEW);
            put(OraSessionEnum.mview, GET_ALL_M_VIEW);
            put(OraSessionEnum.sequence, GET_ALL_SEQUENCE);
            put(OraSessionEnum.function, GET_ALL_FUNCTION);
            put(OraSessionEnum.procedure, GET_ALL_PROCEDURE);
            put(OraSessionEnum.trigger, GET_ALL_TRIGGER);
            put(OraSessionEnum.type, GET_ALL_TYPE);
            put(OraSessionEnum.typebody, GET_ALL_TYPE_BODY);
            put(OraSessionEnum.pack, GET_ALL_PACKAGE);
            put(OraSessionEnum.synonym, GET_ALL_SYNONYM);
            put(OraSessionEnum.mviewlog, GET_ALL_MVIEW_LOG);
            put(OraSessionEnum.dblink, GET_ALL_DBLINK);
            put(OraSessionEnum.cluster, GET_ALL_CLUSTER);
            put(OraSessionEnum.window_group, GET_ALL_WINDOW_GROUP);
            put(OraSessionEnum.window, GET_ALL_WINDOW);
            put(OraSessionEnum.schedule, GET_ALL_SCHEDULE);
            put(OraSessionEnum.program, GET_ALL_PROGRAM);
            put(OraSessionEnum.chain, GET_ALL_CHAIN);
            put(OraSessionEnum.job, GET_ALL_SCHEDULER_JOB);
            put(OraSessionEnum.job_class, GET_ALL_SCHEDULER_JOB_CLASS);
        }
    };




    /**
     * Excludes IOT overflow, nested and secondary tables, as well as any table sharing owner and
     * name with a materialized view. The (+) outer join keeps tables that have no comment. The
     * alias comment is double-quoted because COMMENT is an Oracle reserved word.
     */
    private static final String GET_ALL_TABLE = "SELECT T.TABLE_NAME as table_name, T.OWNER as owner, T.TABLESPACE_NAME as table_space, TC.COMMENTS as \"comment\"\n" +
            "FROM SYS.ALL_ALL_TABLES T,\n" +
            "     SYS.ALL_TAB_COMMENTS TC\n" +
            "WHERE T.IOT_NAME IS NULL\n" +
            "  AND T.NESTED = 'NO'\n" +
            "  AND T.SECONDARY = 'N'\n" +
            "  AND NOT EXISTS(SELECT 1 FROM SYS.ALL_MVIEWS MV WHERE MV.OWNER = T.OWNER AND MV.MVIEW_NAME = T.TABLE_NAME)\n" +
            "  AND TC.OWNER(+) = T.OWNER\n" +
            "  AND TC.TABLE_NAME(+) = T.TABLE_NAME\n" +
            "  AND T.OWNER = '%s'\n" +
            "ORDER BY T.TABLE_NAME ";
    /**
     * The comment comes from a scalar subquery, so views without a comment row still appear, with
     * a null comment.
     */
    private static final String GET_ALL_VIEW = "SELECT V.VIEW_NAME as                                                                                 view_name,\n" +
            "    V.OWNER as owner,\n" +
            "    (SELECT COMMENTS FROM SYS.ALL_TAB_COMMENTS WHERE OWNER = V.OWNER AND TABLE_NAME = V.VIEW_NAME) as \"comment\"\n" +
            "FROM SYS.ALL_VIEWS V\n" +
            "WHERE V.OWNER = '%s'\n" +
            "ORDER BY V.OWNER, V.VIEW_NAME";
    private static final String GET_ALL_M_VIEW = "SELECT MV.MVIEW_NAME as mview_name," +
            "        MV.OWNER as owner," +
            "        (SELECT MVC.COMMENTS" +
            "         FROM ALL_MVIEW_COMMENTS MVC" +
            "         WHERE MVC.OWNER = MV.OWNER AND MVC.MVIEW_NAME = MV.MVIEW_NAME) COMMENTS" +
            " FROM ALL_MVIEWS MV WHERE MV.OWNER = '%s' ORDER BY MV.MVIEW_NAME ";
    /**
     * Objects whose id appears as PURGE_OBJECT in RECYCLEBIN are left out, so dropped functions
     * still in the recycle bin are not listed.
     */
    private static final String GET_ALL_FUNCTION = "SELECT O.OBJECT_NAME as function_name, O.OBJECT_TYPE as type,O.OBJECT_ID as id\n" +
            "FROM SYS.ALL_OBJECTS O\n" +
            "WHERE O.OBJECT_TYPE IN ('FUNCTION')\n" +
            "  AND O.OWNER = '%s'\n" +
            "  AND O.OBJECT_ID NOT IN (SELECT PURGE_OBJECT FROM RECYCLEBIN)\n" +
            "ORDER BY O.OBJECT_NAME  ";
    /**
     * Same shape and column aliases as the function query, including function_name, applied to
     * procedures.
     */
    private static final String GET_ALL_PROCEDURE = "SELECT O.OBJECT_NAME as function_name, O.OBJECT_TYPE as type,O.OBJECT_ID as id\n" +
            "FROM SYS.ALL_OBJECTS O\n" +
            "WHERE O.OBJECT_TYPE IN ('PROCEDURE')\n" +
            "  AND O.OWNER = '%s'\n" +
            "  AND O.OBJECT_ID NOT IN (SELECT PURGE_OBJECT FROM RECYCLEBIN)\n" +
            "ORDER BY O.OBJECT_NAME  ";
    /**
     * Filters on SEQUENCE_OWNER, the owner column of ALL_SEQUENCES.
     */
    private static final String GET_ALL_SEQUENCE = "SELECT SEQUENCE_NAME  sequence_name ," +
            "       SEQUENCE_OWNER owner FROM SYS.ALL_SEQUENCES WHERE SEQUENCE_OWNER = '%s' ORDER BY SEQUENCE_NAME ";

    private static final String GET_ALL_TYPE = "SELECT T.OWNER owner, T.TYPE_NAME type_name, T.TYPECODE type\n" +
            "FROM SYS.ALL_TYPES T\n" +
            "WHERE T.OWNER = '%s'\n" +
            "ORDER BY T.TYPE_NAME";

    private static final String GET_ALL_TYPE_BODY = "SELECT OBJECT_ID id, OBJECT_NAME AS type_body_name, OWNER, CREATED create_time, LAST_DDL_TIME FROM ALL_OBJECTS WHERE OWNER = '%s'\n" +
            " AND OBJECT_TYPE = 'TYPE BODY' ORDER BY OBJECT_NAME";

    /**
     * Every row carries the constant 1 as id, and rows are ordered by the table each trigger
     * belongs to.
     */
    private static final String GET_ALL_TRIGGER = "SELECT AT.TRIGGER_NAME     as \"trigger_name\",        AT.OWNER            AS \"owner\",        AT.BASE_OBJECT_TYPE AS \"type\",        AT.TABLE_NAME       AS \"table_name\",        1                   as \"id\" FROM SYS.ALL_TRIGGERS AT WHERE AT.OWNER = '%s' ORDER BY AT.TABLE_NAME ";

    /**
     * Lists only package specifications, ordered by creation time rather than by name.
     */
    private static final String GET_ALL_PACKAGE = "SELECT \n" +
            "   O.OWNER, \n" +
            "   O.OBJECT_NAME package_name, \n" +
            "   O.OBJECT_ID id, \n" +
            "   O.OBJECT_TYPE type, \n" +
            "   o.created create_time,\n" +
            "   o.last_ddl_time \n" +
            "FROM ALL_OBJECTS O \n" +
            "WHERE O.OBJECT_TYPE = 'PACKAGE' \n" +
            "AND O.OWNER = '%s'\n" +
            "ORDER BY O.created";
    /**
     * Selects every column of ALL_SYNONYMS, so the row keys follow that view's column names.
     */
    private static final String GET_ALL_SYNONYM = "select * from all_synonyms where owner = '%s' order by synonym_name";
    /**
     * MASTER is returned twice, once under the alias mview_log_name, and rows are ordered by the
     * log table.
     */
    private static final String GET_ALL_MVIEW_LOG = "SELECT \n" +
            "   LOG_OWNER OWNER, \n" +
            "   MASTER mview_log_name, \n" +
            "   MASTER \n" +
            "FROM ALL_MVIEW_LOGS O \n" +
            "WHERE LOG_OWNER = '%s'\n" +
            "ORDER BY LOG_TABLE";
    /**
     * The owner test also accepts PUBLIC, so public database links are listed alongside the
     * schema's own.
     */
    private static final String GET_ALL_DBLINK = "SELECT \n" +
            "   OWNER, \n" +
            "   DB_LINK dblink_name, \n" +
            "   username, \n" +
            "   host, \n" +
            "   created create_time \n" +
            "FROM all_db_links O \n" +
            "WHERE owner in ('%s', 'PUBLIC')\n" +
            "ORDER BY DB_LINK";

    private static final String GET_ALL_CLUSTER = "select * from all_clusters where owner = '%s' order by cluster_name";
    /**
     * Has no placeholder, so it lists window groups with no owner filter; the same holds for the
     * window and job class queries.
     */
    private static final String GET_ALL_WINDOW_GROUP = "select * from all_scheduler_window_groups order by window_group_name";
    private static final String GET_ALL_WINDOW = "select * from all_scheduler_windows order by window_name";
    private static final String GET_ALL_SCHEDULE = "select * from all_scheduler_schedules where owner = '%s' order by schedule_name";
    private static final String GET_ALL_PROGRAM = "select * from all_scheduler_programs where owner = '%s' order by program_name";
    private static final String GET_ALL_CHAIN = "select * from all_scheduler_chains where owner = '%s' order by chain_name";
    private static final String GET_ALL_SCHEDULER_JOB = "select * from all_scheduler_jobs where owner = '%s' order by job_name";
    private static final String GET_ALL_SCHEDULER_JOB_CLASS = "select * from all_scheduler_job_classes order by job_class_name";

    /**
     * The second placeholder receives a whole SQL fragment built by getAllObj rather than a quoted
     * value, and it excludes recycle-bin names starting with BIN$.
     */
    private static final String GET_ALL_OBJ = "select rownum,object_name as name, owner object_owner, status, object_type as type\n" +
            "  from sys.all_objects o\n" +
            "  where o.owner = '%s'\n" +
            "  and o.object_type in ('TABLE', 'VIEW', 'MATERIALIZED VIEW', 'SEQUENCE', 'SYNONYM', 'FUNCTION', 'PROCEDURE', 'PACKAGE', 'TYPE')\n" +
            "  and o.object_name not like %s \n" +
            "  order by o.object_name, o.object_type";

    public List<Map<String,String>> getRecycleBinObjs(String user) throws SQLException {
        // DBA users see every schema's dropped objects through dba_recyclebin, while others see
        // only their own through user_recyclebin.
        if(isDba(user)) {
            return SqlQueryUtil.selectStrMapList(conn,"select * from dba_recyclebin");
        } else {
            return SqlQueryUtil.selectStrMapList(conn,"select * from user_recyclebin");
        }
    }

    private boolean isDba(String user) {
        try {
            String sql ="select * from V$PWFILE_USERS where username = '%s'";
            // Any row in V$PWFILE_USERS for the quoted user name counts as DBA.
            return SqlQueryUtil.selectStrMapList(conn,String.format(sql, quote(user))).size() > 0;
        } catch (SQLException e) {
            // A failing query is printed and treated as not DBA, so the caller falls back to
            // user_recyclebin.
            e.printStackTrace();
            return false;
        }
    }

}

/*
* 表	ALL_ALL_TABLES 、ALL_TAB_COMMENTS
视图	ALL_VIEWS、ALL_TAB_COMMENTS
物化视图	ALL_MVIEWS，ALL_MVIEW_COMMENTS
函数	ALL_OBJECTS
序列	ALL_SEQUENCES
存储过程	ALL_OBJECTS
触发器	ALL_TRIGGERS
类型	ALL_TYPES
包	ALL_OBJECTS
类型体	ALL_OBJECTS
同义词	ALL_SYNONYMS
物化视图日志	ALL_MVIEW_LOGS
数据库链组	ALL_DB_LINKS
簇	ALL_CLUSTERS
时间窗口组	ALL_SCHEDULER_WINDOW_GROUPS
时间窗口	ALL_SCHEDULER_WINDOWS
任务调度	ALL_SCHEDULER_SCHEDULES
作业	ALL_SCHEDULER_PROGRAMS
作业链	ALL_SCHEDULER_CHAINS
定时任务	ALL_SCHEDULER_JOBS
作业类	ALL_SCHEDULER_JOB_CLASSES
* */
