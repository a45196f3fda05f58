/*
 * Checks OceanBaseSession in MySQL mode on a MariaDB server, with the oceanbase dictionary tables
 * created by the script stubs/oceanbase_mysql.sql. The first test loads that script, adds a schema
 * hht_ob with one table and one view, and registers synonyms against database ids in the
 * dictionary rows. The second test shows that a connection whose mode can't be read makes the
 * constructor throw.
 */
package com.hh.frame.dbobj2.oceanbase;

import static com.hh.frame.dbobj2.oceanbase.OceanBaseSessionEnum.*;
import static org.junit.jupiter.api.Assertions.*;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.ConnUtil;
import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.test.FrameTestUtil;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** OceanBaseSession in MySQL mode on MariaDB: schema hht_ob, synonyms in the stand-in tables of stubs/oceanbase_mysql.sql; and a mode that can't be read. */
class OceanBaseSessionMysqlTest {

    @Test
    void mysqlMode() throws Exception {
        Connection conn = ConnUtil.getConn(FrameTestUtil.getJdbcBean(DBTypeEnum.mysql));
        try (InputStream in = getClass().getResourceAsStream("/stubs/oceanbase_mysql.sql")) {
            // The split is plain text work. Everything from -- to the end of a line is removed,
            // and statements are cut at each semicolon plus any following whitespace, so the
            // script can't hold semicolons inside strings or bodies. split drops the empty piece
            // after the last semicolon.
            List<String> sqls = new ArrayList<>(List.of(new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replaceAll("--.*", "").split(";\\s*")));
            // Database id 1 is hht_ob and id 2 is another database. Of the three synonyms only
            // syn_a and syn_b belong to hht_ob, and syn_x tests the filter by id.
            sqls.addAll(List.of("DROP DATABASE IF EXISTS hht_ob", "CREATE DATABASE hht_ob",
                    "CREATE TABLE hht_ob.t1(id INT)", "CREATE VIEW hht_ob.v1 AS SELECT id FROM hht_ob.t1",
                    "INSERT INTO oceanbase.__all_database VALUES (1, 'hht_ob'), (2, 'other')",
                    "INSERT INTO oceanbase.__all_synonym VALUES ('syn_a', 1), ('syn_b', 1), ('syn_x', 2)"));
            for (String sql : sqls) {
                SqlExeUtil.execute(conn, sql);
            }
            OceanBaseSession s = new OceanBaseSession(conn, "hht_ob");
            // The counts are 1 table, 1 view and 2 synonyms, and sequence has no entry.
            assertEquals(Map.of("表格", "1", "视图", "1", "同义词", "2"), s.getStat());
            assertEquals(Set.of("t1"), s.getSubObjNames(table));
            assertEquals(Set.of("v1"), s.getSubObjNames(view));
            assertEquals(Set.of("syn_a", "syn_b"), s.getSubObjNames(synonym));
            // Nothing of type sequence exists here, so the result is an empty set, not an error.
            assertEquals(Set.of(), s.getSubObjNames(sequence));
            assertEquals(List.of(values()), new ArrayList<>(s.getSubObjTypes()));
        } finally {
            ConnUtil.close(conn);
        }
    }

    @Test
    void aModeThatCannotBeReadIsNotHidden() throws Exception {
        // the Oracle stand-in can't answer SHOW VARIABLES
        try (Connection conn = ConnUtil.getConn(FrameTestUtil.getJdbcBean(DBTypeEnum.oracle))) {
            // The mode is read inside the constructor, so the failure reaches the caller there as
            // a RuntimeException.
            assertThrows(RuntimeException.class, () -> new OceanBaseSession(conn, "S"));
        }
    }
}
