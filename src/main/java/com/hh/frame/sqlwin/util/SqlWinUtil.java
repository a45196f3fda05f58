/*
 * Returns the connection's current schema as JDBC Connection.getSchema reports it, which is null
 * when the connection has none.
 */
package com.hh.frame.sqlwin.util;

import java.sql.Connection;
import java.sql.SQLException;

public class SqlWinUtil {

    /**
     * 连接的当前 schema
     */
    public static String getCurrSchema(Connection conn) throws SQLException {
        return conn.getSchema();
    }
}
