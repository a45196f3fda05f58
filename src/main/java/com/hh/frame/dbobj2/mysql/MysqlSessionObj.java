/*
 * Produces the DDL and the property map of one named MySQL object; the connection, schema, kind
 * and name are held by AbsSessionObj. Tables are delegated to MysqlTable. Views, triggers,
 * functions, procedures and events are read with SHOW CREATE and rewritten by splitting out the
 * DEFINER clause. Properties come from SHOW ... STATUS or information_schema queries keyed on
 * schema and name. Kinds are compared by identity with MysqlSessionEnum constants.
 */
package com.hh.frame.dbobj2.mysql;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.common.util.db.SqlStrUtil;
import com.hh.frame.dbobj2.base.AbsSessionObj;
import com.hh.frame.dbobj2.mysql.tab.MysqlTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public class MysqlSessionObj extends AbsSessionObj {

    /**
     * @param schema  即数据库
     */
    public MysqlSessionObj(Connection conn, String schema, Enum<?> objType, String objName) {
        super(conn, schema, objType, objName);
    }

    /**
     * Only tables are checked; every other kind yields null, not false.
     */
    @Override
    public Boolean exist() throws SQLException {
        if (objType == MysqlSessionEnum.table) {
            return new MysqlTable(conn, schema, objName).exist();
        }
        return null;
    }

    /**
     * Tables use MysqlTable's DDL and tablespaces give null. Other kinds are cast to
     * MysqlSessionEnum and dispatched, so a kind with no case gets an empty string.
     */
    @Override
    public String getCreateSql() throws SQLException {
        if (objType == MysqlSessionEnum.table) {
            return new MysqlTable(conn, schema, objName).getCreateSql();
        } else if (objType == MysqlSessionEnum.tab_space) {
            return null;
        }

        return getCreateSql(conn, (MysqlSessionEnum) objType, objName);
    }

    private String getCreateSql(Connection conn, MysqlSessionEnum mysqlObj, String objName) throws SQLException {
        switch (mysqlObj){
            case function:
                return getFunCreateSql(conn, objName);
            case trigger:
                return getTriggerCreateSql(conn, objName);
            case view:
                return getViewCreateSql(conn, objName);
            case job:
                return getJobCreateSql(conn, objName);
            case procedure:
                return getProCreateSql(conn);
            default: return "";
        }
    }


    /**
     * Schema and view names have their backticks doubled so each stays one identifier. The split
     * cuts out the DEFINER clause and the leading CREATE becomes CREATE OR REPLACE. For example,
     * CREATE ALGORITHM=UNDEFINED DEFINER=`u`@`localhost` SQL SECURITY DEFINER VIEW `v` AS ...
     * splits into two pieces. These rejoin as CREATE OR REPLACE ALGORITHM=UNDEFINED SQL SECURITY
     * DEFINER VIEW `v` AS ... with a trailing space.
     */
    private String getViewCreateSql(Connection conn, String vName) throws SQLException {
        String sql = "SHOW CREATE VIEW `%s`.`%s`";
        String schName = schema.replaceAll("`","``");
        String viewName = vName.replaceAll("`","``");

        Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, String.format(sql, schName ,viewName));
        String text = map.get("create view");

         // The pattern consumes the whitespace on both sides of the clause, so the pieces are
         // rejoined with single spaces; text with no DEFINER clause comes back as one piece.
         String[] split = text.split("\\sDEFINER=`.*`@`([^`]*)`\\s");
         StringBuilder createSql =new StringBuilder();

        for (String s : split) {
            // Only a piece that starts with CREATE and a space, in any case, is rewritten; the
            // substring drops exactly those seven characters.
            if (s.toUpperCase().startsWith("CREATE ")) {
                s = "CREATE OR REPLACE " +  s.substring("CREATE ".length());
            }
            createSql.append(s).append(" ");
        }

        return createSql.toString();
    }

    /**
     * Reads the "sql original statement" value and removes its DEFINER clause the same way; the
     * result keeps a plain CREATE TRIGGER.
     */
    private String getTriggerCreateSql(Connection conn, String triName) throws SQLException {
        String sql = "show create trigger `%s`.`%s`";
        String schName = schema.replaceAll("`","``");
        String triggerName = triName.replaceAll("`","``");

        Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, String.format(sql, schName,triggerName));
        String text = map.get("sql original statement");

        String[] split = text.split("\\sDEFINER=`.*`@`([^`]*)`\\s");
        StringBuilder createSql =new StringBuilder();

        for (String s : split) {
            createSql.append(s).append(" ");
        }

        return createSql.toString();
    }


    /**
     * Returns an empty string when the row has no "create function" value; otherwise the DEFINER
     * clause is removed and the pieces are joined with spaces.
     */
    public String getFunCreateSql(Connection conn, String funName)throws SQLException {
        String sql = "show create function `%s`.`%s`";
        String schName = schema.replaceAll("`","``");
        String funcName = funName.replaceAll("`","``");

        Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, String.format(sql, schName,funcName));
        String text = map.get("create function");

        if (text == null) {
            return "";
        }
        String[] split = text.split("\\sDEFINER=`.*`@`([^`]*)`\\s");
        StringBuilder createSql =new StringBuilder();
        for (String s : split) {
            createSql.append(s).append(" ");
        }

        return createSql.toString();
    }

    /**
     * Takes the procedure name from the objName field, so it only describes this object; an empty
     * string stands for a missing "create procedure" value.
     */
    private String getProCreateSql(Connection conn )throws SQLException {
        String sql = "show create procedure `%s`.`%s`";
        String schName = schema.replaceAll("`","``");
        String procName = objName.replaceAll("`","``");

        Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, String.format(sql, schName,procName));
        String text = map.get("create procedure");
        if (text == null) {
            return "";
        }

        String[] split = text.split("\\sDEFINER=`.*`@`([^`]*)`\\s");
        StringBuilder createSql =new StringBuilder();
        for (String s : split) {
            createSql.append(s).append(" ");
        }

        return createSql.toString();
    }

    /**
     * Applies the same DEFINER removal to an event, read from the "create event" value of SHOW
     * CREATE EVENT.
     */
    private String getJobCreateSql(Connection conn, String jName) throws SQLException {
        String sql = "show create EVENT `%s`.`%s`";
        String schName = schema.replaceAll("`","``");
        String jobName = jName.replaceAll("`","``");

        Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, String.format(sql, schName, jobName));
        String text = map.get("create event");
        if (text == null) {
            return "";
        }
        String[] split = text.split("\\sDEFINER=`.*`@`([^`]*)`\\s");
        StringBuilder createSql =new StringBuilder();
        for (String s : split) {
            createSql.append(s).append(" ");
        }

        return createSql.toString();
    }

    /**
     * Covers function, view, procedure and table; any other kind throws IllegalStateException with
     * its getDbType() value in the message.
     */
    public Map<String, String> getProp() throws SQLException {
        MysqlSessionEnum type = (MysqlSessionEnum) objType;
        switch (type){
            case function:
                return getFunctionProp();
            case view:
                return getViewProp();
            case procedure:
                return getProcedure();
            case table:
                return getTableProp();
            default:
                throw new IllegalStateException("Unexpected value: " + type.getDbType());
        }
    }

    private Map<String, String> getFunctionProp() throws SQLException {
        // Filters on both DB and NAME, each passed through SqlStrUtil.dealSingleQuote, and returns
        // the one matching row as a map.
        String sql = "SHOW FUNCTION STATUS WHERE DB = %s AND NAME = %s";
        return SqlQueryUtil.selectOneStrMap(conn, String.format(sql, SqlStrUtil.dealSingleQuote(DBTypeEnum.mysql, schema),
                SqlStrUtil.dealSingleQuote(DBTypeEnum.mysql, objName)));
    }

    private Map<String, String> getProcedure() throws SQLException {
        String sql = "SHOW PROCEDURE STATUS WHERE DB = %s AND NAME = %s";
        return SqlQueryUtil.selectOneStrMap(conn, String.format(sql, SqlStrUtil.dealSingleQuote(DBTypeEnum.mysql, schema),
                SqlStrUtil.dealSingleQuote(DBTypeEnum.mysql, objName)));
    }

    private Map<String, String> getViewProp() throws SQLException {
        // Columns are aliased to schema_name, view_name and define, and callers read the view's
        // properties under these keys.
        String sql = "SELECT TABLE_SCHEMA as schema_name , TABLE_NAME AS view_name, VIEW_DEFINITION as define, CHARACTER_SET_CLIENT, " +
                "COLLATION_CONNECTION, IS_UPDATABLE, DEFINER\n" +
                "FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_SCHEMA=%s AND TABLE_NAME=%s";
        return SqlQueryUtil.selectOneStrMap(conn, String.format(sql, SqlStrUtil.dealSingleQuote(DBTypeEnum.mysql, schema),
                SqlStrUtil.dealSingleQuote(DBTypeEnum.mysql, objName)));
    }

    private Map<String, String> getTableProp() throws SQLException {
        String sql = "SELECT TABLE_SCHEMA,TABLE_NAME,TABLE_TYPE,ENGINE,TABLE_ROWS,DATA_LENGTH,CREATE_TIME,TABLE_COLLATION,TABLE_COMMENT\n" +
                "FROM information_schema.tables WHERE TABLE_SCHEMA = %s AND TABLE_NAME=%s;";

        return SqlQueryUtil.selectOneStrMap(conn, String.format(sql, SqlStrUtil.dealSingleQuote(DBTypeEnum.mysql, schema),
                SqlStrUtil.dealSingleQuote(DBTypeEnum.mysql, objName)));
    }

}
