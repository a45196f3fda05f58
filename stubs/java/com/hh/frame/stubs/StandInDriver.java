package com.hh.frame.stubs;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.h2.tools.RunScript;

/**
 * STAND-IN, for tests only: a JDBC driver for the database servers that can't be had here (Oracle, DM,
 * SQL Server, DB2, Oscar, Informix). It is not those servers.
 *
 * A URL jdbc:DIALECT:... opens an in-memory H2 database in the closest compatibility mode, one database
 * per URL. On the first open it runs stubs/DIALECT.sql, the dialect's data dictionary (tables and
 * columns only, no rows), and then, when the URL ends with ;init=FILE, stubs/FILE. The connections it
 * hands back report the URL they were opened with, so the library sees the dialect, and hand SQL Server's
 * global variables on as plain names (@@version as version), which H2 reads as the constants of that
 * name that an init file creates.
 */
public class StandInDriver implements Driver {
    private static final Map<String, String> MODES = Map.of("oracle", "Oracle", "dm", "Oracle",
            "sqlserver", "MSSQLServer", "db2", "DB2;NON_KEYWORDS=DEFAULT,ORDER", "oscar", "PostgreSQL",
            "informix-sqli", "REGULAR");
    private static final Set<String> OPENED = ConcurrentHashMap.newKeySet();

    static {
        try {
            DriverManager.registerDriver(new StandInDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static String dialect(String url) {
        String[] parts = url.split(":");
        return parts.length > 2 && parts[0].equals("jdbc") ? parts[1] : "";
    }

    @Override
    public boolean acceptsURL(String url) {
        return MODES.containsKey(dialect(url));
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String dialect = dialect(url);
        String h2Url = "jdbc:h2:mem:" + url.replaceAll("[^A-Za-z0-9]", "_") + ";MODE=" + MODES.get(dialect) + ";DB_CLOSE_DELAY=-1";
        Connection h2 = new org.h2.Driver().connect(h2Url, new Properties());
        synchronized (OPENED) {
            if (OPENED.add(url)) {
                runScript(h2, dialect + ".sql");
                int init = url.indexOf(";init=");
                if (init >= 0) {
                    runScript(h2, url.substring(init + ";init=".length()));
                }
            }
        }
        return (Connection) wrap(Connection.class, h2, url);
    }

    private static void runScript(Connection conn, String file) throws SQLException {
        InputStream in = StandInDriver.class.getResourceAsStream("/stubs/" + file);
        if (in == null) {
            throw new SQLException("stand-in script stubs/" + file + " not found");
        }
        RunScript.execute(conn, new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    /**
     * Hands every call on to target, except that the connection's metadata reports url, and that the SQL
     * a connection or its statements are given has @@ dropped before a name.
     */
    private static Object wrap(Class<?> type, Object target, String url) {
        InvocationHandler handler = (proxy, method, args) -> {
            if (type != DatabaseMetaData.class && args != null && args.length > 0 && args[0] instanceof String sql) {
                args[0] = sql.replaceAll("@@(\\w+)", "$1");
            }
            if (type == DatabaseMetaData.class && method.getName().equals("getURL")) {
                return url;
            }
            if (type == DatabaseMetaData.class && method.getName().equals("getConnection")) {
                return proxy;
            }
            try {
                Object result = method.invoke(target, args);
                if (method.getName().equals("createStatement")) {
                    return wrap(Statement.class, result, url);
                }
                return method.getName().equals("getMetaData") && result instanceof DatabaseMetaData
                        ? wrap(DatabaseMetaData.class, result, url) : result;
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        };
        return Proxy.newProxyInstance(StandInDriver.class.getClassLoader(), new Class<?>[]{type}, handler);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
