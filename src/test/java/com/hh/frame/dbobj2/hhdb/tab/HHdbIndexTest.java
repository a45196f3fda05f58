/*
 * Checks HHdbIndex against two real indexes on table t in a schema whose name contains both quote
 * kinds, so both reach its SQL. The test builds everything itself, reads the create statements and
 * properties, then drops and lists the remaining indexes. The finally block removes the schema and
 * closes the connection even when an assertion fails.
 */
package com.hh.frame.dbobj2.hhdb.tab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.HHdbPgsqlPrefixEnum;
import com.hh.frame.common.util.db.ConnUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.test.FrameTestUtil;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** HHdbIndex with the pg prefix, in a schema whose name holds both quotes. */
class HHdbIndexTest {
    /**
     * S is the raw schema name, passed to HHdbIndex and bound as a query parameter. Q is the same
     * name as a quoted identifier, with its inner double quote doubled, for SQL written by hand.
     */
    static final String S = "hh'ix\"pg", Q = "\"hh'ix\"\"pg\"";

    @Test
    void createSqlsPropAndDrop() throws Exception {
        Connection conn = ConnUtil.getConn(FrameTestUtil.getJdbcBean(DBTypeEnum.pgsql));
        try {
            conn.createStatement().execute("DROP SCHEMA IF EXISTS " + Q + " CASCADE; CREATE SCHEMA " + Q + ";"
                    + "CREATE TABLE " + Q + ".t(id int PRIMARY KEY, a int, b int);"
                    + "CREATE INDEX ix_a ON " + Q + ".t(a); CREATE UNIQUE INDEX ix_b ON " + Q + ".t(b, a);"
                    + "COMMENT ON INDEX " + Q + ".ix_a IS 'by a'");
            HHdbIndex ix = new HHdbIndex(conn, S, "t", List.of("ix_a", "ix_b"), HHdbPgsqlPrefixEnum.pg);
            // getCreateSqls keeps the given order and leaves the table name unqualified. The
            // definition in getProp, by contrast, carries the quoted schema.
            assertEquals(List.of("CREATE INDEX ix_a on t USING btree (a)", "CREATE UNIQUE INDEX ix_b on t USING btree (b, a)"),
                    ix.getCreateSqls());
            // With two names given, the properties returned are those of ix_a, the first one.
            Map<String, String> p = ix.getProp();
            assertEquals("ix_a|CREATE INDEX ix_a ON " + Q + ".t USING btree (a)|by a",
                    String.join("|", p.get("name"), p.get("definition"), p.get("comment")));
            // primary key indexes are left out
            assertTrue(new HHdbIndex(conn, S, "t", List.of("t_pkey"), HHdbPgsqlPrefixEnum.pg).getProp().isEmpty());
            // The listing afterwards still shows ix_b and t_pkey, so this drop removed ix_a only.
            ix.drop();
            assertEquals(List.of("ix_b", "t_pkey"), SqlQueryUtil.selectOneColumn(conn,
                    "SELECT indexname FROM pg_indexes WHERE schemaname = ? ORDER BY 1", S));
        } finally {
            conn.createStatement().execute("DROP SCHEMA " + Q + " CASCADE");
            ConnUtil.close(conn);
        }
    }
}
