/*
 * Lists the objects inside one MySQL schema, fixed at construction: base tables with their
 * information_schema.TABLES columns, stored functions and procedures through SHOW ... STATUS, and
 * views with their definitions. Each query puts the schema name, passed through
 * SqlStrUtil.dealSingleQuote, in place of %s and returns one string map per row.
 */
package com.hh.frame.dbobj2.mysql;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.common.util.db.SqlStrUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class MysqlSchema {

    private final Connection conn;
    private final String schemaName;

    public MysqlSchema(Connection conn, String schemaName) {
        this.conn = conn;
        this.schemaName = schemaName;
    }


    /**
     * Only rows with TABLE_TYPE 'BASE TABLE' are kept, so views in the same schema appear only in
     * getAllView.
     */
    public List<Map<String, String>> getAllTable() throws SQLException {
        String sql = "select table_schema,table_name,table_comment,auto_increment,table_type,engine,version,table_rows," +
                "table_collation,create_time\n" +
                "from information_schema.TABLES\n" +
                "where TABLE_SCHEMA = %s AND TABLE_TYPE='BASE TABLE';";
        return SqlQueryUtil.selectStrMapList(conn, String.format(sql, SqlStrUtil.dealSingleQuote(DBTypeEnum.mysql, schemaName)));
    }


    /**
     * SHOW FUNCTION STATUS is filtered on its DB column; procedures below use the same form.
     */
    public List<Map<String, String>> getAllFunction() throws SQLException {
        String sql = "SHOW FUNCTION STATUS WHERE DB = %s";
        return SqlQueryUtil.selectStrMapList(conn, String.format(sql, SqlStrUtil.dealSingleQuote(DBTypeEnum.mysql, schemaName)));
    }

    public List<Map<String, String>> getAllProcedure() throws SQLException {
        String sql = "SHOW PROCEDURE STATUS WHERE DB = %s";
        return SqlQueryUtil.selectStrMapList(conn, String.format(sql, SqlStrUtil.dealSingleQuote(DBTypeEnum.mysql, schemaName)));
    }

    public List<Map<String, String>> getAllView() throws SQLException {
        String sql = "SELECT TABLE_SCHEMA, TABLE_NAME AS VIEW_NAME, VIEW_DEFINITION, CHARACTER_SET_CLIENT, " +
                "COLLATION_CONNECTION, IS_UPDATABLE, DEFINER\n" +
                "FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_SCHEMA=%s";
        return SqlQueryUtil.selectStrMapList(conn, String.format(sql, SqlStrUtil.dealSingleQuote(DBTypeEnum.mysql, schemaName)));
    }


}
