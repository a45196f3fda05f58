/*
 * Checks the pgsql branch of RefenerceUtil.getByRefInfoMap on real tables: it builds schemas rf_pg
 * and rf_pg2 with foreign keys, asks which keys point at dep and emp of rf_pg, and drops both
 * schemas afterwards. refs renders each row as name:schema.table->referenced table, then sorts the
 * rows and joins them with spaces, so the expected string does not depend on the order of the
 * rows.
 */
package com.hh.frame.dbobj2.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.ConnUtil;
import com.hh.frame.test.FrameTestUtil;

import java.sql.Connection;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** RefenerceUtil's pgsql branch on two schemas of its own. */
class RefenerceUtilPgsqlTest {

    static String refs(Connection conn, List<String> tabs, boolean exclude) throws Exception {
        return RefenerceUtil.getByRefInfoMap(conn, "rf_pg", tabs, exclude).stream()
                .map(r -> r.get("constraint_name") + ":" + r.get("table_schema") + "." + r.get("table_name") + "->" + r.get("ref_table_name"))
                .sorted().collect(Collectors.joining(" "));
    }

    @Test
    void keysPointingAtTables() throws Exception {
        Connection conn = ConnUtil.getConn(FrameTestUtil.getJdbcBean(DBTypeEnum.pgsql));
        try {
            // The leading DROP clears what an aborted run left. The expected key names follow
            // PostgreSQL's default table_column_fkey naming. sub_b_fkey points at rf_pg2.dep, a
            // same-named table in another schema, and so must not be returned.
            conn.createStatement().execute("DROP SCHEMA IF EXISTS rf_pg, rf_pg2 CASCADE; CREATE SCHEMA rf_pg; CREATE SCHEMA rf_pg2;"
                    + "CREATE TABLE rf_pg.dep(id int PRIMARY KEY); CREATE TABLE rf_pg2.dep(id int PRIMARY KEY);"
                    + "CREATE TABLE rf_pg.emp(id int PRIMARY KEY, dep int REFERENCES rf_pg.dep);"
                    + "CREATE TABLE rf_pg.job(emp int REFERENCES rf_pg.emp);"
                    + "CREATE TABLE rf_pg2.sub(a int REFERENCES rf_pg.dep, b int REFERENCES rf_pg2.dep)");
            List<String> tabs = List.of("dep", "emp");
            assertEquals("emp_dep_fkey:rf_pg.emp->dep job_emp_fkey:rf_pg.job->emp sub_a_fkey:rf_pg2.sub->dep", refs(conn, tabs, false));
            // exclude drops keys between the listed tables of the schema only
            assertEquals("job_emp_fkey:rf_pg.job->emp sub_a_fkey:rf_pg2.sub->dep", refs(conn, tabs, true));
            // An empty table list matches no keys, so the joined string is empty.
            assertEquals("", refs(conn, List.of(), false));
        } finally {
            // This runs in finally, so the schemas are dropped even when an assertion fails. The
            // drop comes before the connection is closed.
            conn.createStatement().execute("DROP SCHEMA rf_pg, rf_pg2 CASCADE");
            ConnUtil.close(conn);
        }
    }
}
