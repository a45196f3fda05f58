/*
 * Tests HHdbDatabase with the pg prefix on database hhtest: its properties and DDL, schemas,
 * databases and extensions. make creates schema hh_db_pg and a database comment containing a
 * quote, and drop removes both and closes the shared connection. Values that vary by server, such
 * as encoding and collation, are read with SHOW rather than fixed in the test.
 */
package com.hh.frame.dbobj2.hhdb;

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

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** HHdbDatabase with the pg prefix on the database hhtest. */
class HHdbDatabaseTest {
    static Connection conn;
    static HHdbDatabase db;

    @BeforeAll
    static void make() throws Exception {
        conn = ConnUtil.getConn(FrameTestUtil.getJdbcBean(DBTypeEnum.pgsql));
        conn.createStatement().execute("DROP SCHEMA IF EXISTS hh_db_pg CASCADE; CREATE SCHEMA hh_db_pg;"
                + "COMMENT ON DATABASE hhtest IS 'test''s db'");
        // A single HHdbDatabase is built here and used by all the tests.
        db = new HHdbDatabase(conn, "hhtest", HHdbPgsqlPrefixEnum.pg);
    }

    @AfterAll
    static void drop() throws Exception {
        conn.createStatement().execute("DROP SCHEMA hh_db_pg CASCADE; COMMENT ON DATABASE hhtest IS NULL");
        ConnUtil.close(conn);
    }

    /**
     * Returns the first value that SHOW gives for a server setting, such as lc_collate.
     */
    static String show(String setting) throws Exception {
        return SqlQueryUtil.selectOneColumn(conn, "SHOW " + setting).get(0);
    }

    /**
     * Returns the first row whose key equals value, or null. Calling value.equals means a row
     * lacking the key simply does not match.
     */
    static Map<String, String> row(List<Map<String, String>> rows, String key, String value) {
        return rows.stream().filter(r -> value.equals(r.get(key))).findFirst().orElse(null);
    }

    @Test
    void propAndCreateSql() throws Exception {
        String collate = show("lc_collate"), ctype = show("lc_ctype");
        // the rest is in the DDL
        assertEquals("hhtest " + show("server_encoding"), db.getProp().get("database_name") + " " + db.getProp().get("encoding"));
        // The comment 'test''s db' is expected with its quote doubled in the DDL. Owner,
        // tablespace and connection limit are expected as hhtest, pg_default and -1.
        assertEquals("-- DROP DATABASE \"hhtest\"\n\nCREATE DATABASE \"hhtest\"\n WITH OWNER = hhtest\n ENCODING = 'UTF8'\n"
                + " TABLESPACE = pg_default\n LC_COLLATE = '" + collate + "'\n LC_CTYPE = '" + ctype + "'\n"
                + " CONNECTION LIMIT = -1;\n\nCOMMENT ON DATABASE \"hhtest\" IS 'test''s db'", db.getCreateSql());
    }

    @Test
    void schemasAndDatabases() throws Exception {
        List<Map<String, String>> all = db.getAllSchema();
        // getAllSchema and getAllSchemas must return equal rows.
        assertEquals(all, db.getAllSchemas());
        assertEquals("hhtest", row(all, "name", "hh_db_pg").get("owner"));
        // pg_catalog is left out of the schema list.
        assertEquals(null, row(all, "name", "pg_catalog"));
        Map<String, String> d = row(db.getAllDatabase(), "database_name", "hhtest");
        assertEquals("hhtest -1 pg_default " + show("server_encoding"),
                String.join(" ", d.get("owner"), d.get("conn_limit"), d.get("table_space"), d.get("encoding")));
    }

    @Test
    void extensions() throws Exception {
        // Before CREATE EXTENSION, tcn is listed as available with is_install "false", as a
        // string. After installation the same row reads "true".
        assertEquals(Map.of("extension_name", "tcn", "comment", "Triggered change notifications", "is_install", "false"),
                row(db.getAllExtension(), "extension_name", "tcn"));
        conn.createStatement().execute("CREATE EXTENSION tcn SCHEMA hh_db_pg");
        assertEquals("true", row(db.getAllExtension(), "extension_name", "tcn").get("is_install"));
        Map<String, String> info = db.getExtensionInfo("tcn");
        // extension_content lists the member object as "function schema.name()", and status is
        // empty.
        assertEquals("function hh_db_pg.triggered_change_notification()|tcn|", String.join("|",
                info.get("extension_content"), info.get("extension_name"), info.get("status")));
        // A name containing a quote gives an empty map rather than an error.
        assertTrue(db.getExtensionInfo("no'such").isEmpty());
    }
}
