/*
 * Tests DmTable against dictionary views whose DMT rows the class deletes and reinserts before any
 * test runs, so every expectation follows from the rows made in rows. One connection is opened
 * there, shared by all tests, and closed in close. Rows owned by DMX or naming other tables are
 * inserted beside the DMT rows, and the results show they are not picked up. Each test builds its
 * own DmTable objects, so the flag one test changes does not carry into another.
 */
package com.hh.frame.dbobj2.dm.tab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.ConnUtil;
import com.hh.frame.dbobj2.TabObjEnum;
import com.hh.frame.test.FrameTestUtil;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** DmTable on the DM stand-in: tables DMT_EMP and DMT_IOT of schema DMT, from dictionary rows made here. */
class DmTableTest {
    static Connection conn;

    @BeforeAll
    static void rows() throws Exception {
        conn = ConnUtil.getConn(FrameTestUtil.getJdbcBean(DBTypeEnum.dm));
        try (Statement st = conn.createStatement()) {
            // Clears earlier DMT rows from each view named ALL_ plus a word of the list, for
            // example ALL_TAB_COLUMNS, so reruns start from the same state.
            for (String t : "TABLES CONSTRAINTS CONS_COLUMNS TAB_COLUMNS TAB_COMMENTS COL_COMMENTS INDEXES IND_COLUMNS".split(" ")) {
                st.execute("DELETE FROM ALL_" + t + " WHERE TABLE_NAME LIKE 'DMT%'");
            }
            st.execute("DELETE FROM DBA_SEGMENTS WHERE SEGMENT_NAME LIKE 'DMT%'");
            // V$VERSION is emptied and given exactly one version row, so DmTable reads a single
            // known version.
            st.execute("DELETE FROM V$VERSION");
            st.execute("INSERT INTO V$VERSION VALUES ('DM Database Server 64 V8')");
            // DMT_EMP has NULL in the fourth column and DMT_IOT has 'IOT'. The create-SQL test
            // shows that only DMT_EMP gets NOBRANCH. DMT_IOT is given no columns, comment or
            // segment row, so it covers the empty cases.
            st.execute("INSERT INTO ALL_TABLES VALUES ('DMT','DMT_EMP','TS1',NULL),('DMT','DMT_IOT','TS1','IOT')");
            // There are two segment rows for DMT_EMP: one owned by DMX with 1 byte and one owned
            // by DMT with 65536. getStat reports 65536, so only the DMT row counts.
            st.execute("INSERT INTO DBA_SEGMENTS VALUES ('DMX','DMT_EMP','TABLE',1),('DMT','DMT_EMP','TABLE',65536)");
            st.execute("INSERT INTO ALL_TAB_COMMENTS VALUES ('DMT','DMT_EMP','staff')");
            // COLUMN_ID orders the columns as ID 1, NAME 2, SAL 3, even though NAME is inserted
            // last, and the results follow that order. NAME's default is stored with its quotes,
            // as 'N/A'.
            st.execute("INSERT INTO ALL_TAB_COLUMNS (OWNER,TABLE_NAME,COLUMN_NAME,DATA_TYPE,DATA_LENGTH,DATA_PRECISION,DATA_SCALE,"
                    + "NULLABLE,COLUMN_ID,DATA_DEFAULT) VALUES ('DMT','DMT_EMP','ID','NUMBER',22,NULL,0,'N',1,NULL),"
                    + "('DMT','DMT_EMP','SAL','NUMBER',22,10,2,'Y',3,NULL),('DMT','DMT_EMP','NAME','VARCHAR2',20,NULL,NULL,'Y',2,'''N/A''')");
            st.execute("INSERT INTO ALL_COL_COMMENTS VALUES ('DMT','DMT_EMP','ID','key'),('DMT','DMT_EMP','SAL',NULL),('DMT','DMT_EMP','NAME',NULL)");
            // There is one DMT_EMP constraint of each type P, U, C and R, plus a DMX-owned primary
            // key DMT_X_PK that must not appear in DMT results. Only the primary key has a
            // deferrable value.
            st.execute("INSERT INTO ALL_CONSTRAINTS VALUES ('DMT','DMT_EMP_PK','P','DMT_EMP',NULL,NULL,NULL,'NOT DEFERRABLE'),"
                    + "('DMT','DMT_EMP_UK','U','DMT_EMP',NULL,NULL,NULL,NULL),('DMT','DMT_EMP_CK','C','DMT_EMP','SAL > 0',NULL,NULL,NULL),"
                    + "('DMT','DMT_EMP_FK','R','DMT_EMP',NULL,'DMT','DMT_DEP_PK',NULL),('DMX','DMT_X_PK','P','DMT_EMP',NULL,NULL,NULL,NULL)");
            st.execute("INSERT INTO ALL_CONS_COLUMNS VALUES ('DMT','DMT_EMP_PK','DMT_EMP','ID'),('DMT','DMT_EMP_UK','DMT_EMP','NAME')");
            // DMT_EMP_PK and DMT_EMP_UK are indexes that share their constraints' names.
            // DMT_EMP_IX is the only index that backs no constraint.
            st.execute("INSERT INTO ALL_INDEXES VALUES ('DMT','DMT_EMP_PK','DMT','DMT_EMP','UNIQUE'),"
                    + "('DMT','DMT_EMP_UK','DMT','DMT_EMP','UNIQUE'),('DMT','DMT_EMP_IX','DMT','DMT_EMP','NONUNIQUE')");
            // DMT_EMP_IX has two DMT rows, NAME and SAL, which getAllIndex joins into "NAME,SAL".
            // The DMX row with column OTHER must not be added.
            st.execute("INSERT INTO ALL_IND_COLUMNS VALUES ('DMT','DMT_EMP_PK','DMT_EMP','ID'),('DMT','DMT_EMP_UK','DMT_EMP','NAME'),"
                    + "('DMT','DMT_EMP_IX','DMT_EMP','NAME'),('DMT','DMT_EMP_IX','DMT_EMP','SAL'),('DMX','DMT_EMP_IX','DMT_X','OTHER')");
        }
    }

    @AfterAll
    static void close() {
        ConnUtil.close(conn);
    }

    /**
     * Each call builds a new DmTable for schema DMT on the shared connection.
     */
    static DmTable tab(String name) {
        return new DmTable(conn, "DMT", name);
    }

    @Test
    void createSqlListsColumnsAndStorage() throws Exception {
        // ID (NUMBER with no precision and scale 0) is expected as INT, NAME as VARCHAR2(20) with
        // its stored default, and SAL as NUMBER(10,2). The double space before default is part of
        // the expected text.
        String cols = "create table \"DMT_EMP\" ( \n\"ID\" INT,\n\"NAME\" VARCHAR2(20)  default 'N/A',\n\"SAL\" NUMBER(10,2)\n)";
        DmTable emp = tab("DMT_EMP"), iot = tab("DMT_IOT");
        // With store info on, both tables get storage( on "TS1" ...), and NOBRANCH is added only
        // for DMT_EMP. A table with no columns still gets the empty column list "( \n\n)".
        assertEquals(cols + " storage( on \"TS1\" ,NOBRANCH) ", emp.getCreateSql());
        assertEquals("create table \"DMT_IOT\" ( \n\n) storage( on \"TS1\" ) ", iot.getCreateSql());
        // constainStoreInfo is a field set directly on both objects. With it off, DMT_EMP keeps
        // storage(NOBRANCH), and DMT_IOT loses its storage clause entirely.
        emp.constainStoreInfo = iot.constainStoreInfo = false;
        assertEquals(cols + " storage(NOBRANCH) ", emp.getCreateSql());
        assertEquals("create table \"DMT_IOT\" ( \n\n)", iot.getCreateSql());
    }

    @Test
    void statCommentExistAndProp() throws Exception {
        DmTable emp = tab("DMT_EMP"), iot = tab("DMT_IOT");
        // The map holds exactly two keys: BYTES from the DMT segment row and TAB_SPACE from
        // ALL_TABLES. DMT_IOT has no segment row, so its BYTES is null.
        assertEquals(Map.of("BYTES", "65536", "TAB_SPACE", "TS1"), emp.getStat());
        assertNull(iot.getStat().get("BYTES"));
        assertEquals("staff", emp.getComment());
        assertNull(iot.getComment());
        assertTrue(emp.exist());
        // A table with no ALL_TABLES row reports false.
        assertFalse(tab("DMT_NONE").exist());
        // getProp gives only the owner and the name, under lower-case keys.
        assertEquals(Map.of("owner", "DMT", "name", "DMT_EMP"), emp.getProp());
    }

    @Test
    void subObjectNamesByType() throws Exception {
        DmTable emp = tab("DMT_EMP");
        // indexes that back a constraint are left out
        assertEquals(Set.of("DMT_EMP_IX"), emp.getSubObjNames(TabObjEnum.INDEX));
        // Column names come back in COLUMN_ID order, which copying to a List checks. The other
        // types are compared as sets, so their order is not checked.
        assertEquals(List.of("ID", "NAME", "SAL"), List.copyOf(emp.getSubObjNames(TabObjEnum.COLUMN)));
        assertEquals(Set.of("DMT_EMP_CK"), emp.getSubObjNames(TabObjEnum.CK));
        assertEquals(Set.of("DMT_EMP_FK"), emp.getSubObjNames(TabObjEnum.FK));
        // DMX's DMT_X_PK is absent, so only DMT-owned constraints are listed.
        assertEquals(Set.of("DMT_EMP_PK"), emp.getSubObjNames(TabObjEnum.PK));
        assertEquals(Set.of("DMT_EMP_UK"), emp.getSubObjNames(TabObjEnum.UK));
    }

    @Test
    void columnsIndexesAndConstraints() throws Exception {
        DmTable emp = tab("DMT_EMP");
        List<Map<String, String>> cols = emp.getAllColumn();
        // Each column map has the keys column_name, data_type, is_null_value, default_value and
        // comments, in that order, because the comparison uses toString. Here ID stays NUMBER,
        // unlike the INT of the create SQL.
        assertEquals("[{column_name=ID, data_type=NUMBER, is_null_value=N, default_value=null, comments=key}, "
                + "{column_name=NAME, data_type=VARCHAR2, is_null_value=Y, default_value='N/A', comments=null}]", cols.subList(0, 2).toString());
        assertEquals("SAL", cols.get(2).get("column_name"));
        // The TreeSet sorts the joined strings, so the checks do not depend on the order of query
        // results.
        Set<String> rows = new TreeSet<>();
        emp.getAllIndex().forEach(m -> rows.add(m.get("index_name") + " " + m.get("table_name") + " " + m.get("type") + " " + m.get("column_name")));
        // The two-column index comes back as one row, with its column names joined by a comma.
        assertEquals("[DMT_EMP_IX DMT_EMP NONUNIQUE NAME,SAL, DMT_EMP_PK DMT_EMP UNIQUE ID, DMT_EMP_UK DMT_EMP UNIQUE NAME]", rows.toString());
        rows.clear();
        emp.getAllConstraint().forEach(m -> rows.add(m.get("constraint_name") + " " + m.get("type") + " " + m.get("deferrable") + " " + m.get("condition")));
        // condition is filled only for the check constraint, and deferrable only where the
        // dictionary row has a value. The DMX primary key is absent.
        assertEquals("[DMT_EMP_CK C null SAL > 0, DMT_EMP_FK R null null, DMT_EMP_PK P NOT DEFERRABLE null, DMT_EMP_UK U null null]", rows.toString());
    }
}
