/*
 * Tests the mysql branch of FindObjUtil.find on a MariaDB server. It recreates database hht_find
 * with a table, a view, a function and a procedure, then looks up each one by name. The connection
 * is closed in finally, even when an assertion fails.
 */
package com.hh.frame.dbobj2.findobj;

import static org.junit.jupiter.api.Assertions.*;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.ConnUtil;
import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.test.FrameTestUtil;

import java.sql.Connection;
import java.util.List;

import org.junit.jupiter.api.Test;

/** FindObjUtil.find, mysql branch, on MariaDB: objects made in schema hht_find. */
class FindObjUtilMysqlTest {

    static void check(FindObjModel m, String name, FindObjType type) {
        // Schema, name, search string and type are compared as one list, so a failure shows all
        // four. The search string is expected to equal the name.
        assertEquals(List.of("hht_find", name, name, type), List.of(m.getSchema(), m.getName(), m.getSearchStr(), m.getType()));
    }

    @Test
    void find() throws Exception {
        Connection conn = ConnUtil.getConn(FrameTestUtil.getJdbcBean(DBTypeEnum.mysql));
        try {
            // Dropping and recreating the database first makes the test independent of earlier
            // runs. ft_tab is created before the view that selects from it.
            for (String sql : new String[]{"DROP DATABASE IF EXISTS hht_find", "CREATE DATABASE hht_find",
                    "CREATE TABLE hht_find.ft_tab(id INT)", "CREATE VIEW hht_find.ft_view AS SELECT id FROM hht_find.ft_tab",
                    "CREATE FUNCTION hht_find.ft_fun() RETURNS INT RETURN 1",
                    "CREATE PROCEDURE hht_find.ft_proc() SELECT 1"}) {
                SqlExeUtil.execute(conn, sql);
            }
            check(FindObjUtil.find("ft_tab", conn), "ft_tab", FindObjType.TABLE);
            check(FindObjUtil.find("ft_view", conn), "ft_view", FindObjType.VIEW);
            check(FindObjUtil.find("ft_fun", conn), "ft_fun", FindObjType.FUNCTION);
            check(FindObjUtil.find("ft_proc", conn), "ft_proc", FindObjType.PROCEDURE);
            // A name that matches nothing gives null.
            assertNull(FindObjUtil.find("ft_none", conn));
        } finally {
            ConnUtil.close(conn);
        }
    }
}
