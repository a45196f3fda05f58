/*
 * Static helpers that drive Oracle's DBMS_OUTPUT buffer on a JDBC connection: enableOutput turns
 * buffering on for the session, getOutput reads buffered lines back as text, and disableOutput
 * turns buffering off. The expected order is enable, then run the PL/SQL whose output is wanted,
 * then read. Each method opens and closes its own statement.
 */
package com.hh.frame.dbobj2.util;

import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * conn 连接配置相关工具类
 */
public class OraConnCfgUtil {

    /**
     * 获取 dbms_output 的输出内容
     *
     * @param conn db连接
     * @return 输出内容，最多1000行
     */
    public static String getOutput(Connection conn) throws SQLException {
        String sql = "declare\n" +
                "num integer := 1000;\n" +
                "begin\n" +
                "dbms_output.get_lines(?, num);\n" +
                "end;\n";
        CallableStatement call = null;
        StringBuilder sb = new StringBuilder();
        try {
            call = conn.prepareCall(sql);
            // The lines come back through the first bind as a database collection, so the OUT
            // parameter must be registered with that array type name before execute. The limit num
            // is fixed at 1000 inside the block, and its updated count is never read back.
            call.registerOutParameter(1, Types.ARRAY, "DBMSOUTPUT_LINESARRAY");
            call.execute();
            Array array = call.getArray(1);
            if(array != null) {
                // Null entries are skipped and every kept line gets a trailing newline, so lines
                // "a" and "b" give "a\nb\n". A null array or an empty buffer yields an empty
                // string.
                for(Object obj : (Object[]) array.getArray()) {
                    if(obj != null) {
                        sb.append(obj.toString()).append("\n");
                    }
                }
            }
        }finally {
            if(call != null) {
                call.close();
            }
        }
        return sb.toString();

    }

    /**
     * 开启日志输出
     *
     * @param conn db连接
     * @throws SQLException
     */
    public static void enableOutput(Connection conn) throws SQLException {
        String sql = "begin dbms_output.enable(); end;";
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            stmt.execute(sql);
        }finally {
            if(stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * 关闭日志输出
     * @param conn db连接
     * @throws SQLException
     */
    public static void disableOutput(Connection conn) throws SQLException {
        String sql = "begin dbms_output.disable(); end;";
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            stmt.execute(sql);
        }finally {
            if(stmt != null) {
                stmt.close();
            }
        }
    }

}
