/*
 * Tests FindObjUtil.find on PostgreSQL with objects it creates in schema public: tables, a
 * partitioned table, a view, a materialized view, a sequence, a function, a procedure, composite
 * and enum types, and a temporary table. DROP runs both before the objects are created and in
 * finally, so a failed earlier run does not block the next.
 */
package com.hh.frame.dbobj2.findobj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.ConnUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.test.FrameTestUtil;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

/** FindObjUtil.find on PostgreSQL, on objects of its own in public. */
class FindObjUtilPgsqlTest {
    /**
     * Dropping the tables with CASCADE also removes the view and the materialized view built on
     * fo_pg_t, so they need no drop of their own.
     */
    static final String DROP = "DROP TABLE IF EXISTS fo_pg_t, fo_pg_pt CASCADE; DROP SEQUENCE IF EXISTS fo_pg_s;"
            + "DROP FUNCTION IF EXISTS fo_pg_f; DROP PROCEDURE IF EXISTS fo_pg_p; DROP TYPE IF EXISTS fo_pg_c, fo_pg_e;";

    @Test
    void findsObjectsInPublic() throws Exception {
        Connection conn = ConnUtil.getConn(FrameTestUtil.getJdbcBean(DBTypeEnum.pgsql));
        try {
            conn.createStatement().execute(DROP + "CREATE TABLE fo_pg_t(id int); CREATE TABLE fo_pg_pt(d int) PARTITION BY RANGE (d);"
                    + "CREATE VIEW fo_pg_v AS SELECT id FROM fo_pg_t;"
                    + "CREATE MATERIALIZED VIEW fo_pg_m AS SELECT id FROM fo_pg_t; CREATE SEQUENCE fo_pg_s;"
                    + "CREATE FUNCTION fo_pg_f() RETURNS int LANGUAGE sql AS 'SELECT 1';"
                    + "CREATE PROCEDURE fo_pg_p() LANGUAGE sql AS 'SELECT 1';"
                    + "CREATE TYPE fo_pg_c AS (a int); CREATE TYPE fo_pg_e AS ENUM ('x'); CREATE TEMP TABLE fo_pg_x(id int)");
            FindObjModel t = FindObjUtil.find("fo_pg_t", conn);
            // subName is expected to be empty, which is why two spaces separate fo_pg_t and TABLE
            // in the expected text.
            assertEquals("public fo_pg_t fo_pg_t  TABLE", String.join(" ", t.getSchema(), t.getSearchStr(), t.getName(),
                    t.getSubName(), t.getType().name()));
            // The id must equal the table's oid as text, read through a regclass cast.
            assertEquals(SqlQueryUtil.selectOneColumn(conn, "SELECT 'fo_pg_t'::regclass::oid").get(0), t.getId());
            // The array holds pairs of name suffix and expected type. A partitioned table counts
            // as TABLE, and both composite and enum types count as TYPE.
            String[] c = "pt TABLE v VIEW m M_VIEW s SEQUENCE f FUNCTION p PROCEDURE c TYPE e TYPE".split(" ");
            for (int i = 0; i < c.length; i += 2) {
                FindObjModel m = FindObjUtil.find("fo_pg_" + c[i], conn);
                assertEquals("fo_pg_" + c[i] + " " + c[i + 1], m.getName() + " " + m.getType());
            }
            // only public is searched, not pg_temp_N
            assertNull(FindObjUtil.find("fo_pg_x", conn));
            // A name containing a quote yields null rather than an SQL error.
            assertNull(FindObjUtil.find("fo_pg_'none", conn));
        } finally {
            conn.createStatement().execute(DROP);
            ConnUtil.close(conn);
        }
    }
}
