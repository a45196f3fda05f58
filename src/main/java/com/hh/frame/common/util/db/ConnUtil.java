/*
 * Opens a JDBC connection from a JdbcBean and closes one without throwing.
 */
package com.hh.frame.common.util.db;

import com.hh.frame.common.base.JdbcBean;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class ConnUtil {

    public static Connection getConn(JdbcBean jdbcBean) throws SQLException, ClassNotFoundException {
        // Loading the class by name runs its static initializer, which is where a driver can
        // register itself with DriverManager.
        Class.forName(jdbcBean.getDriver());
        return DriverManager.getConnection(jdbcBean.getUrl(), jdbcBean.getUser(), jdbcBean.getPassword());
    }

    public static void close(Connection conn) {
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException e) {
            // A close failure is printed and not rethrown, so close never passes an exception to
            // its caller.
            e.printStackTrace();
        }
    }
}
