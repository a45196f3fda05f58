/*
 * Looks up the oid of an Oscar schema in sys_namespace and returns it as text.
 */
package com.hh.frame.dbobj2.oscar;

import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public class OscarObjSqlUtil {

    /**
     * schema 的 oid；没有该 schema 时为 null
     */
    public static String getSchemaId(Connection conn, String schema) throws SQLException {
        List<String> oids = SqlQueryUtil.selectOneColumn(conn, "select oid from sys_namespace where nspname = ?", schema);
        // Only the first match is used.
        return oids.isEmpty() ? null : oids.get(0);
    }
}
