/*
 * Tests RefenerceUtil's mysql branch on real tables: it drops and recreates two databases, with
 * foreign keys inside hht_ref and one from hht_ref2 into hht_ref.dept. It then compares the
 * formatted results with and without exclude, and for an empty table list. The connection is
 * closed in finally even when a statement or an assertion fails.
 */
package com.hh.frame.dbobj2.util;

import static org.junit.jupiter.api.Assertions.*;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.ConnUtil;
import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.test.FrameTestUtil;

import java.sql.Connection;
import java.util.List;

import org.junit.jupiter.api.Test;

/** RefenerceUtil's mysql branch, on MariaDB: keys made in schemas hht_ref and hht_ref2. */
class RefenerceUtilMysqlTest {

    /**
     * Formats each row as "name:schema.table>refTable" for schema hht_ref.
     */
    static List<String> refs(Connection conn, List<String> tabs, boolean exclude) throws Exception {
        return RefenerceUtil.getByRefInfoMap(conn, "hht_ref", tabs, exclude).stream().map(r -> r.get("constraint_name") + ":"
                + r.get("table_schema") + "." + r.get("table_name") + ">" + r.get("ref_table_name")).toList();
    }

    @Test
    void foreignKeys() throws Exception {
        Connection conn = ConnUtil.getConn(FrameTestUtil.getJdbcBean(DBTypeEnum.mysql));
        try {
            // hht_ref2 is dropped first because its ext table holds a key into hht_ref.dept; USE
            // hht_ref puts the unqualified tables into hht_ref.
            for (String sql : new String[]{"DROP DATABASE IF EXISTS hht_ref2", "DROP DATABASE IF EXISTS hht_ref",
                    "CREATE DATABASE hht_ref", "CREATE DATABASE hht_ref2", "USE hht_ref",
                    "CREATE TABLE dept(id INT PRIMARY KEY)",
                    "CREATE TABLE emp(id INT PRIMARY KEY, d INT, CONSTRAINT fk_r1 FOREIGN KEY (d) REFERENCES dept(id))",
                    "CREATE TABLE task(e INT, d INT, CONSTRAINT fk_r2 FOREIGN KEY (e) REFERENCES emp(id), "
                            + "CONSTRAINT fk_r3 FOREIGN KEY (d) REFERENCES dept(id))",
                    "CREATE TABLE hht_ref2.ext(d INT, CONSTRAINT fk_r4 FOREIGN KEY (d) REFERENCES hht_ref.dept(id))"}) {
                SqlExeUtil.execute(conn, sql);
            }
            List<String> tabs = List.of("dept", "emp");
            assertEquals(List.of("fk_r1:hht_ref.emp>dept", "fk_r2:hht_ref.task>emp", "fk_r3:hht_ref.task>dept",
                    "fk_r4:hht_ref2.ext>dept"), refs(conn, tabs, false));
            // emp is in the list: its key goes; the key from the other schema stays
            assertEquals(List.of("fk_r2:hht_ref.task>emp", "fk_r3:hht_ref.task>dept", "fk_r4:hht_ref2.ext>dept"),
                    refs(conn, tabs, true));
            // An empty table list gives no rows even without exclude.
            assertEquals(List.of(), refs(conn, List.of(), false));
        } finally {
            ConnUtil.close(conn);
        }
    }
}
