/*
 * Works out which database a JDBC connection talks to: getDbType reads the scheme from the
 * connection URL, and getOceanBaseMode reads the ob_compatibility_mode server variable and maps it
 * to oracle or mysql.
 */
package com.hh.frame.common.util;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public class DriverUtil {

    /**
     * 由连接的 JDBC URL 协议判断数据库类型，如 jdbc:postgresql://... 为 pgsql；无法识别时为 null
     */
    public static DBTypeEnum getDbType(Connection conn) throws SQLException {
        String url = conn.getMetaData().getURL().toLowerCase();
        String scheme = url.substring("jdbc:".length(), url.indexOf(':', "jdbc:".length()));
        switch (scheme) {
            case "oracle":
                return DBTypeEnum.oracle;
            case "mysql":
            // MariaDB and OceanBase URLs both count as mysql here; getOceanBaseMode is what
            // separates Oracle-mode OceanBase tenants.
            case "mariadb":
            case "oceanbase":
                return DBTypeEnum.mysql;
            case "hhdb":
                return DBTypeEnum.hhdb;
            case "postgresql":
                return DBTypeEnum.pgsql;
            case "sqlserver":
                return DBTypeEnum.sqlserver;
            case "dm":
                return DBTypeEnum.dm;
            case "db2":
                return DBTypeEnum.db2;
            case "oscar":
                return DBTypeEnum.oscar;
            case "kingbase8":
                return DBTypeEnum.kingbase;
            case "informix-sqli":
                return DBTypeEnum.informix;
            default:
                return null;
        }
    }

    /**
     * OceanBase 租户的兼容模式：ORACLE 模式为 oracle，其余（含不是 OceanBase 的 MySQL）为 mysql
     */
    public static DBTypeEnum getOceanBaseMode(Connection conn) throws SQLException {
        Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, "SHOW VARIABLES LIKE 'ob_compatibility_mode'");
        // SHOW VARIABLES returns Variable_name and Value columns, read here under the lowercased
        // key value; if the variable does not exist the map is empty, get returns null and the
        // result is mysql.
        return "ORACLE".equalsIgnoreCase(map.get("value")) ? DBTypeEnum.oracle : DBTypeEnum.mysql;
    }
}
