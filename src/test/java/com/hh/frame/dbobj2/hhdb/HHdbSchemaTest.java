/*
 * Builds a throwaway PostgreSQL schema hh_sch_pg, owned by a new role and holding one object of
 * most kinds, then checks what HHdbSchema reports about it with the pg prefix. make runs once
 * before all tests and drop once after. The three tests therefore share the connection conn and
 * the object s, and each must leave the schema as it found it. names and vals flatten result rows
 * into strings, so one assertEquals can check many values at once.
 */
package com.hh.frame.dbobj2.hhdb;

import static com.hh.frame.dbobj2.hhdb.HHdbSessionEnum.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.HHdbPgsqlPrefixEnum;
import com.hh.frame.common.util.db.ConnUtil;
import com.hh.frame.dbobj2.version.VersionBean;
import com.hh.frame.test.FrameTestUtil;

import java.sql.Connection;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** HHdbSchema with the pg prefix, on a schema of its own owned by a role of its own. */
class HHdbSchemaTest {
    static Connection conn;
    static HHdbSchema s;

    @BeforeAll
    static void make() throws Exception {
        conn = ConnUtil.getConn(FrameTestUtil.getJdbcBean(DBTypeEnum.pgsql));
        // All statements go in one execute. Dropping the schema with CASCADE before the role
        // clears leftovers from an aborted run, because PostgreSQL won't drop a role that still
        // owns objects. 'it''s mine' is SQL escaping for the text it's mine. search_path is set so
        // the unqualified CREATEs land in hh_sch_pg, and it is reset at the end so later queries
        // on the shared conn are unaffected.
        conn.createStatement().execute("DROP SCHEMA IF EXISTS hh_sch_pg CASCADE; DROP ROLE IF EXISTS hh_sch_owner;"
                + "CREATE ROLE hh_sch_owner; CREATE SCHEMA hh_sch_pg AUTHORIZATION hh_sch_owner;"
                + "COMMENT ON SCHEMA hh_sch_pg IS 'it''s mine'; SET search_path TO hh_sch_pg;"
                + "CREATE TABLE dep(id int PRIMARY KEY); COMMENT ON TABLE dep IS 'deps';"
                + "CREATE TABLE emp(id int PRIMARY KEY, dep int REFERENCES dep);"
                + "CREATE TABLE log(d int PRIMARY KEY) PARTITION BY RANGE (d);"
                + "CREATE TABLE log_1 PARTITION OF log FOR VALUES FROM (0) TO (9);"
                + "CREATE VIEW v AS SELECT id FROM emp; CREATE MATERIALIZED VIEW mv AS SELECT id FROM dep;"
                + "CREATE SEQUENCE seq; CREATE FUNCTION f(a int) RETURNS int LANGUAGE sql AS 'SELECT a';"
                + "CREATE PROCEDURE p() LANGUAGE sql AS 'SELECT 1';"
                + "CREATE TYPE ct AS (a int); CREATE TYPE en AS ENUM ('x'); RESET search_path");
        s = new HHdbSchema(conn, "hh_sch_pg", HHdbPgsqlPrefixEnum.pg);
    }

    @AfterAll
    static void drop() throws Exception {
        // The schema is dropped first so that, after its CASCADE, the role no longer owns the
        // objects that were in it when DROP ROLE runs.
        conn.createStatement().execute("DROP SCHEMA hh_sch_pg CASCADE; DROP ROLE hh_sch_owner");
        ConnUtil.close(conn);
    }

    /** each row's *_name value */
    static List<String> names(List<Map<String, String>> rows) {
        // For each row, takes the value of the first key ending in _name, in the map's iteration
        // order. findFirst().get() throws NoSuchElementException when a row has no such key, and
        // that fails the test.
        return rows.stream().map(r -> r.entrySet().stream().filter(e -> e.getKey().endsWith("_name"))
                .findFirst().get().getValue()).collect(Collectors.toList());
    }

    static String vals(Map<String, String> row, String... keys) {
        // Joins the values of the given keys with single spaces. A missing or null value prints as
        // null, which the expected strings in childListsByType rely on.
        return Arrays.stream(keys).map(row::get).collect(Collectors.joining(" "));
    }

    @Test
    void childListsByType() throws Exception {
        StringBuilder sb = new StringBuilder();
        // Walks the enum in declaration order, so the expected string also pins that order. Each
        // type prints as its name followed by its list of names.
        for (HHdbSessionEnum t : HHdbSessionEnum.values()) {
            sb.append(t).append(names(s.getChildList(t))).append(' ');
        }
        // The partition log_1 is absent from table, and procedure p has its own list, unlike the
        // version-10 listing below. trigger is empty because no trigger was created.
        assertEquals("table[dep, emp, log] view[v] mview[mv] function[f] type[ct, en] sequence[seq] trigger[] procedure[p] ",
                sb.toString());
        List<Map<String, String>> tabs = s.getChildList(table);
        // Row 0 is dep and row 2 is log, in the same order as the names above. dep is an ordinary
        // table (relkind r) with no strategy, so its partstrat prints as null. log is partitioned
        // (p) with strategy r for RANGE. The owner is hhtest, the connecting user, because that
        // session created the tables.
        assertEquals("deps hhtest r null|p r", vals(tabs.get(0), "comment", "owner", "partition_type", "partstrat") + "|"
                + vals(tabs.get(2), "partition_type", "partstrat"));
        // For function f: the argument text is "a integer", the language is sql, the return type
        // is int4, and prokind is f, which in pg_proc marks a plain function rather than a
        // procedure.
        assertEquals("a integer sql int4 f", vals(s.getChildList(function).get(0), "arguments", "lanname", "typname", "prokind"));
    }

    @Test
    void versionTenKeepsPartitionsAndProcedures() throws Exception {
        // On the version-10 path the listings don't separate partitions from tables or procedures
        // from functions. log_1 joins the table list and p joins the function list.
        VersionBean ten = new VersionBean(10, 0, "PostgreSQL 10.0");
        assertEquals("[dep, emp, log, log_1]", names(s.getChildList(table, ten)).toString());
        assertEquals("[f, p]", names(s.getChildList(function, ten)).toString());
    }

    @Test
    void propAndCreateSql() throws Exception {
        // The owner comes from AUTHORIZATION, and the comment comes back with its quote unescaped.
        assertEquals("hh_sch_pg hh_sch_owner it's mine", vals(s.getProp(), "schema_name", "owner", "comment"));
        String ddl = s.getCreateSql();
        // The expected DDL has a commented-out DROP, a CREATE with a tab before AUTHORIZATION,
        // GRANT ALL to the owner and to public, and the COMMENT with its quote doubled again.
        // Every statement ends in a newline.
        assertEquals("-- DROP SCHEMA \"hh_sch_pg\";\nCREATE SCHEMA \"hh_sch_pg\"\tAUTHORIZATION hh_sch_owner;\n"
                + "GRANT ALL ON SCHEMA \"hh_sch_pg\" TO hh_sch_owner;\nGRANT ALL ON SCHEMA \"hh_sch_pg\" TO public;\n"
                + "COMMENT ON SCHEMA \"hh_sch_pg\" IS 'it''s mine';\n", ddl);
        // the DDL runs on a target without the schema
        conn.createStatement().execute("ALTER SCHEMA hh_sch_pg RENAME TO hh_sch_old");
        // The rename frees the name so the generated DDL can create hh_sch_pg afresh. The finally
        // block undoes it whatever happens, because drop() and the other tests expect the original
        // schema with its objects.
        try {
            conn.createStatement().execute(ddl);
            // s still names hh_sch_pg, so getProp now reads the newly created schema. This shows
            // the COMMENT statement in the DDL round-trips with its quote intact.
            assertEquals("it's mine", s.getProp().get("comment"));
        } finally {
            // IF EXISTS covers a DDL run that failed before creating the schema. The recreated
            // schema holds no objects, so DROP without CASCADE is enough.
            conn.createStatement().execute("DROP SCHEMA IF EXISTS hh_sch_pg; ALTER SCHEMA hh_sch_old RENAME TO hh_sch_pg");
        }
    }
}
