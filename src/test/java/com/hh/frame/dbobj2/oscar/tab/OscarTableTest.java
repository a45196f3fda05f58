/*
 * Tests OscarTable against Oscar catalog tables that each test fills itself. Before each test,
 * open empties every listed catalog table and adds namespaces 100 (HHTEST) and 200 (OTHER), so no
 * rows carry over from one test to the next. ex runs raw SQL, tab adds a one-column table to
 * HHTEST, and t builds the table object for schema S. assertPart adds partition metadata to a
 * table made by tab and compares the whole create statement. The tests cover stats, existence,
 * comments, oid, column order, sub-object names, and DDL for plain, typed and partitioned tables.
 */
package com.hh.frame.dbobj2.oscar.tab;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.ConnUtil;
import com.hh.frame.dbobj2.TabObjEnum;
import com.hh.frame.test.FrameTestUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Oscar tables on the stand-in (stubs/oscar.sql): each test inserts the catalog rows it reads.
 */
class OscarTableTest {
    /**
     * Schema given to every OscarTable built by t; it is the name of namespace oid 100, which open
     * inserts.
     */
    static final String S = "HHTEST";
    /**
     * A fresh connection for each test, opened in open and closed in close.
     */
    Connection conn;

    @BeforeEach
    void open() throws Exception {
        conn = ConnUtil.getConn(FrameTestUtil.getJdbcBean(DBTypeEnum.oscar));
        // The list is split on single spaces, so no table name in it may contain a space; the
        // schema-qualified info_schem.columns is emptied like the others.
        for (String t : ("sys_namespace sys_class sys_index sys_constraint sys_type sys_partitioned_table sys_partkey "
                + "sys_partition sys_subpart_template sys_tables v_sys_tables sys_description info_schem.columns").split(" ")) {
            ex("delete from " + t);
        }
        // Two namespaces let a test create tables with the same name in different schemas, so the
        // tests can check that lookups keep to HHTEST (oid 100).
        ex("insert into sys_namespace values (100, 'HHTEST'), (200, 'OTHER')");
    }

    @AfterEach
    void close() {
        ConnUtil.close(conn);
    }

    /**
     * Runs the statements in the given order on one Statement; the first one that fails throws and
     * the rest are skipped.
     */
    void ex(String... sqls) throws Exception {
        try (Statement st = conn.createStatement()) {
            for (String sql : sqls) {
                st.execute(sql);
            }
        }
    }

    /** a table of schema HHTEST with one column ID INTEGER */
    void tab(long oid, String name) throws Exception {
        // Adds the class row in namespace 100 and one nullable INTEGER column ID at ordinal 1;
        // assertPart relies on this single column for its expected column list.
        ex("insert into sys_class values (" + oid + ", '" + name + "', 100, 'r', 0)",
                "insert into info_schem.columns values ('HHTEST', '" + name + "', 'ID', 1, 'INTEGER', null, null, null, null, 'YES')");
    }

    OscarTable t(String name) {
        return new OscarTable(conn, S, name);
    }

    @Test
    void statExistCommentOidColumns() throws Exception {
        // T1 exists in both namespaces (oid 1 in HHTEST, oid 2 in OTHER), each with its own owner,
        // description and columns, so the assertions below show that each lookup is filtered by
        // schema.
        ex("insert into sys_class values (1, 'T1', 100, 'r', 0), (2, 'T1', 200, 'r', 0), (3, 'T2', 100, 'r', 0)",
                "insert into sys_tables values ('HHTEST', 'T1', 'ANN'), ('OTHER', 'T1', 'BOB')",
                "insert into v_sys_tables values ('HHTEST', 'T1', 'T1')",
                "insert into sys_description values (1, 'orders'), (2, 'other orders')",
                "insert into info_schem.columns (table_schem, table_name, column_name, ordinal_position) values "
                        + "('HHTEST', 'T1', 'B', 2), ('HHTEST', 'T1', 'A', 1), ('OTHER', 'T1', 'X', 3)");
        // The owner is ANN from the HHTEST row of sys_tables, not BOB from OTHER's row.
        assertEquals(Map.of("BYTES", "0", "OWNER_NAME", "ANN"), t("T1").getStat());
        assertTrue(t("T1").exist());
        // T2 has a sys_class row but no v_sys_tables row, and it is reported as missing.
        assertFalse(t("T2").exist());
        assertEquals("orders", t("T1").getComment());
        // The empty cases differ: a known table without a description gives null, while an unknown
        // table name or an unknown schema gives an empty string.
        assertNull(t("T2").getComment());
        assertEquals("", t("NONE").getComment());
        assertEquals("", new OscarTable(conn, "NOSCHEMA", "T1").getComment());
        // The oid returned is T1's HHTEST oid 1, not OTHER's 2; an unknown table gives null.
        assertEquals("1", t("T1").getOid());
        assertNull(t("NONE").getOid());
        // The columns are inserted B before A but come back A, B by ordinal_position, and OTHER's
        // X is left out.
        assertEquals(List.of("A", "B"), List.copyOf(t("T1").getColumnNameList()));
    }

    @Test
    void subObjNames() throws Exception {
        // T1 gets oid 1 from tab, so its only column is ID.
        tab(1, "T1");
        // IX_T2 and IX_O belong to T2 and OTHER's T1, and IX_PK and IX_UK have true flags; only
        // IX, with both flags false, is expected under INDEX.
        ex("insert into sys_class values (2, 'T1', 200, 'r', 0), (3, 'T2', 100, 'r', 0), (11, 'IX', 100, 'i', 0), "
                        + "(12, 'IX_PK', 100, 'i', 0), (13, 'IX_UK', 100, 'i', 0), (14, 'IX_T2', 100, 'i', 0), (15, 'IX_O', 200, 'i', 0)",
                "insert into sys_index values (11, 1, false, false), (12, 1, true, true), (13, 1, false, true), "
                        + "(14, 3, false, false), (15, 2, false, false)",
                "insert into sys_constraint values ('CK1', 1, 0, 'c'), ('FK1', 1, 3, 'f'), ('PK1', 1, 0, 'p'), "
                        + "('UK1', 1, 0, 'u'), ('UK2', 1, 0, 'u'), ('UK_T2', 3, 0, 'u'), ('UK_O', 2, 0, 'u')");
        OscarTable t1 = t("T1");
        assertEquals(Set.of("IX"), t1.getSubObjNames(TabObjEnum.INDEX));
        assertEquals(Set.of("ID"), t1.getSubObjNames(TabObjEnum.COLUMN));
        assertEquals(Set.of("CK1"), t1.getSubObjNames(TabObjEnum.CK));
        assertEquals(Set.of("FK1"), t1.getSubObjNames(TabObjEnum.FK));
        assertEquals(Set.of("PK1"), t1.getSubObjNames(TabObjEnum.PK));
        assertEquals(Set.of("UK1", "UK2"), t1.getSubObjNames(TabObjEnum.UK));
        // An OscarUk built from a list of names reports the UK type.
        assertEquals(TabObjEnum.UK, new OscarUk(conn, S, "T1", List.of("UK1")).getTabObjType());
    }

    @Test
    void createSqlPlainTypedMissing() throws Exception {
        // TT has 50 in the last column of its sys_class row, which matches sys_type oid 50, so its
        // DDL becomes "of ADDR_T" with no column list.
        ex("insert into sys_class values (1, 'T1', 100, 'r', 0), (2, 'TT', 100, 'r', 50)",
                "insert into sys_type values (50, 'ADDR_T')",
                "insert into info_schem.columns values ('HHTEST', 'T1', 'NM', 2, 'VARCHAR', 20, null, null, '''a''', 'YES'), "
                        + "('HHTEST', 'T1', 'ID', 1, 'INTEGER', null, 32, 0, null, 'NO'), "
                        + "('HHTEST', 'T1', 'AMT', 3, 'NUMERIC', null, 10, 2, null, 'YES')");
        // The columns come out in ordinal order ID, NM, AMT although NM is inserted first, and the
        // statement ends in ") " with a trailing space.
        assertEquals("create table \"T1\"\n(\"ID\" INTEGER not null,\n\"NM\" VARCHAR(20) default 'a',\n\"AMT\" NUMERIC(10,2)\n) ",
                t("T1").getCreateSql());
        assertEquals("create table \"TT\" of ADDR_T", t("TT").getCreateSql());
        // An unknown table gives an empty string rather than null.
        assertEquals("", t("NONE").getCreateSql());
    }

    /**
     * Builds partitioned table name (key ID at both levels, info = the rest of its sys_partitioned_table
     * row, parts = "parentOid oid partname part_key_values") and checks its DDL ends with partDdl.
     */
    void assertPart(String partDdl, long oid, String name, String info, String... parts) throws Exception {
        tab(oid, name);
        // Two sys_partkey rows put key column ID at level 1 and at level 2.
        ex("insert into sys_partitioned_table values (" + oid + ", " + info + ")",
                "insert into sys_partkey values (" + oid + ", 1, 1, 'ID'), (" + oid + ", 2, 1, 'ID')");
        // The loop index i becomes the third value of each sys_partition row, which gives each
        // part its position in the order passed in.
        for (int i = 0; i < parts.length; i++) {
            // Each part string splits on spaces into parentOid, oid, name and values, so a values
            // string may contain no space; list values are written as "1,2" for this reason.
            String[] p = parts[i].split(" ");
            ex("insert into sys_partition values (" + p[1] + ", " + p[0] + ", " + i + ", '" + p[2] + "', '" + p[3] + "')");
        }
        // The expected DDL is the fixed ID column block followed by partDdl.
        assertEquals("create table \"" + name + "\"\n(\"ID\" INTEGER\n) " + partDdl, t(name).getCreateSql());
    }

    @Test
    void createSqlPartitions() throws Exception {
        // Range table: the last info value '1000' appears as interval(1000), and the two parts
        // with parent oid 1 become P1 and P2 in the order passed.
        assertPart("partition by range (\"ID\")\ninterval(1000)\n(\n\tpartition \"P1\" values less than (100),"
                + "\n\tpartition \"P2\" values less than (200)\n)", 1, "R", "1, 0, 0, 0, '1000'", "1 11 P1 100", "1 12 P2 200");
        // List table: the values string 1,2 is printed inside values (1,2).
        assertPart("partition by list (\"ID\")\n(\n\tpartition \"P1\" values (1,2)\n)", 2, "L", "2, 0, 0, 0, null", "2 21 P1 1,2");
        // Hash table: the third info value 4 gives "partitions 4"; no parts are passed, so no
        // partition list follows.
        assertPart("partition by hash (\"ID\")\npartitions 4\n", 3, "H", "3, 0, 4, 0, null");
        // Template rows for table 4 are inserted with 2 before 1 and expected as SP1, SP2, so the
        // template is ordered by its second column.
        ex("insert into sys_subpart_template values (4, 2, '\"SP2\" values (2)'), (4, 1, '\"SP1\" values (1)')");
        // Range-list table with a template: SP1 has parent 41, which is partition P1, yet only P1
        // is printed, because the template stands in for per-partition subpartitions.
        assertPart("partition by range (\"ID\")\nsubpartition by list (\"ID\")\nsubpartition template\n"
                        + "(subpartition \"SP1\" values (1),\nsubpartition \"SP2\" values (2))\n(\n\tpartition \"P1\" values less than (100)\n)",
                4, "RL", "1, 2, 0, 0, null", "4 41 P1 100", "41 42 SP1 1");
        // List-hash table without a template: SP1 and SP2 with parent 51 are nested inside P1,
        // their "-" values are not printed, and P2 has no subpartitions.
        assertPart("partition by list (\"ID\")\nsubpartition by hash (\"ID\")\n(\n\tpartition \"P1\" values (1)(\n\t\tsubpartition \"SP1\","
                        + "\n\t\tsubpartition \"SP2\"\n\t\t),\n\tpartition \"P2\" values (2)\n)",
                5, "LH", "2, 3, 0, 2, null", "5 51 P1 1", "5 52 P2 2", "51 53 SP1 -", "51 54 SP2 -");
        // Hash-hash table: the third and fourth info values give "partitions 4" and "subpartitions
        // 2", with no part rows at all.
        assertPart("partition by hash (\"ID\")\npartitions 4\nsubpartition by hash (\"ID\")\nsubpartitions 2\n", 6, "HH", "3, 3, 4, 2, null");
    }
}
