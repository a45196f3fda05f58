/*
 * Compiles one Oracle stored function, procedure, package, package spec or package body with an
 * ALTER ... COMPILE statement, then reads that object's compiler error rows back from the data
 * dictionary. The connection, schema, object type and name come from the base class. compile runs
 * first, and getErrorList or getErrorMsg afterwards reports what the compile left behind. A blank
 * schema targets the current user's objects.
 */
package com.hh.frame.dbobj2.ora.pack;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj2.ora.OraSessionEnum;
import com.hh.frame.lang.LangMgr2;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class OracleCompileTool extends AbsOraPackObj  {
    private final static String DOMAIN_NAME = OracleCompileTool.class.getName();

    static {
        // Loads this class's message texts once, when the class loads, so getLang can resolve keys
        // such as compileSuccess; a load failure is printed and not rethrown, so the class still
        // loads.
        try {
            LangMgr2.loadMerge(OracleCompileTool.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * 构造函数
     *
     * @param conn    数据库连接
     * @param schema  方案   null 当前用户
     * @param objType 类型
     * @param objName 名称
     */
    public OracleCompileTool(Connection conn, String schema, OraSessionEnum objType, String objName) {
        super(conn, schema, objType, objName);
    }

    @Override
    public void compile() {
        try {
            // The placeholders are the statement kind, the owner prefix, the name and an optional
            // trailing keyword; e.g. schema HR and name PKG as packbody give ALTER PACKAGE HR.PKG
            // COMPILE BODY.
            String sql = "ALTER %s %s%s COMPILE %s";
            String owner = StringUtils.isBlank(schema) ? "" : schema + ".";
            // The constant is looked up again by name, so objType must carry a name that exists in
            // OraSessionEnum or valueOf throws IllegalArgumentException; any other session type
            // ends in IllegalStateException.
            switch (OraSessionEnum.valueOf(objType.name())) {
                case function:
                    sql = String.format(sql, "FUNCTION", owner, objName, "");
                    break;
                case procedure:
                    sql = String.format(sql, "PROCEDURE", owner, objName, "");
                    break;
                case pack:
                    sql = String.format(sql, "PACKAGE", owner, objName, "");
                    break;
                case packhead:
                    // packhead compiles only the specification by adding the PACKAGE keyword after
                    // COMPILE, while pack leaves the keyword empty.
                    sql = String.format(sql, "PACKAGE", owner, objName, "PACKAGE");
                    break;
                case packbody:
                    sql   = String.format(sql, "PACKAGE", owner, objName, "BODY");
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + this.objType);
            }
            SqlExeUtil.execute(conn, sql);
        } catch (SQLException e) {
            // SQLException is wrapped unchecked, so callers see a failed ALTER only as a
            // RuntimeException; the error rows the compile left are read separately through
            // getErrorList.
            throw new RuntimeException(e);
        }
    }

    public String getErrorMsg(boolean showSuccess) {
        StringBuilder errorText = new StringBuilder();
        try {
            List<Map<String, String>> errorList = this.getErrorList();
            for (Map<String, String> map : errorList) {
                String line = "0".equals(map.get("line") + "") ? "1" : (map.get("line") + "");
                errorText.append(map.get("type")).append("  ").append(line).append("  ")
                        .append((map.get("text") + "").replace("\n", "")).append("\n");
            }
            if (showSuccess && StringUtils.isEmpty(errorText.toString())) {
                errorText.append(this.getLang("compileSuccess"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
            errorText.append(e.getMessage());
        }
        return errorText.toString();
    }

    /**
     * Picks the dictionary view from schema: USER_ERRORS when it is blank, otherwise DBA_ERRORS or
     * ALL_ERRORS by the inherited isDbaQuery flag, plus an OWNER filter. Single quotes in the name
     * and schema are doubled before they are embedded, and rows are ordered by TYPE then SEQUENCE.
     */
    public List<Map<String, String>> getErrorList() throws SQLException {
        String table = "SYS.USER_ERRORS";
        if (StringUtils.isNotBlank(schema)) {
            table = this.isDbaQuery ? "SYS.DBA_ERRORS" : "SYS.ALL_ERRORS";
        }
        StringBuilder querySql = new StringBuilder();
        querySql.append("SELECT * FROM %s WHERE NAME = '%s'");
        if (StringUtils.isNotBlank(schema)) {
            querySql.append(String.format("\tAND OWNER = '%s' ", StringUtils.replace(schema, "'", "''")));
        }
        Enum<?> type = this.objType;
        // A package spec's errors are filed under the package type, so packhead is mapped to pack
        // before its dictionary type name is taken.
        if(OraSessionEnum.valueOf(this.objType.name()).equals(OraSessionEnum.packhead)){
            type = OraSessionEnum.pack;
        }
        querySql.append(" AND TYPE = '%s'");
        querySql.append(" ORDER BY TYPE, SEQUENCE");
        String sql = String.format(querySql.toString(), table, StringUtils.replace(this.objName, "'", "''"),
                ((OraSessionEnum) type).getDbType());

        return SqlQueryUtil.selectStrMapList(this.conn, sql);
    }

    protected String getLang(String key) {
        return LangMgr2.getValue(DOMAIN_NAME, key);
    }
}
