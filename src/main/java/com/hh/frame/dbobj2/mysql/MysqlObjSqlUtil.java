/*
 * Builds and runs small MySQL information_schema queries for MysqlSession: a tablespace-name query
 * and a per-schema data size figure.
 */
package com.hh.frame.dbobj2.mysql;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.common.util.db.SqlStrUtil;

import java.sql.Connection;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MysqlObjSqlUtil {

    /**
     * Without a schema it lists every tablespace in information_schema.FILES. With one it lists
     * the tablespaces named after that schema's tables (schema/table).
     */
    protected static String getQueryTabSpaceSubObjSQL(String schema) {
        String sql = "select TABLESPACE_NAME from information_schema.FILES\n";
        if (StringUtils.isNotBlank(schema)) {
            // SUBSTRING_INDEX keeps the text before the first slash, so a tablespace named
            // shop/orders matches schema shop.
            sql = String.format("select TABLESPACE_NAME from information_schema.FILES where SUBSTRING_INDEX(TABLESPACE_NAME, '/', 1) = %s",
                    SqlStrUtil.dealSingleQuote(DBTypeEnum.mysql, schema));
        }
        return sql;
    }

    /**
     * 统计数据库的数据占用空间
     */
    protected static String getDBTotalSize(Connection conn, String schema) {

        try {
            // Sums data_length over the schema's tables and converts bytes to megabytes with two
            // decimals, e.g. 5242880 bytes gives 5.00 MB; index_length is not included.
            String sql = "SELECT CONCAT(ROUND(SUM(data_length)/(1024*1024), 2), ' MB') AS 'total_data_size' " +
                    "FROM information_schema.TABLES WHERE table_schema = %s";
            Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn,
                    String.format(sql, SqlStrUtil.dealSingleQuote(DBTypeEnum.mysql, schema)));
            return map.get("total_data_size");
        } catch (Exception e) {
            e.printStackTrace();
            return "统计异常！";
        }
    }

}
