/*
 * Tests RefenerceUtil for a DM connection: getByRefInfoMap lists the foreign keys that point at
 * given tables of a schema, and main prints such a list. The first test replaces the RF-named rows
 * of ALL_CONSTRAINTS and compares the results with and without exclude; refs formats each row as
 * "name schema.table>refTable". The second test captures System.out around main and checks the
 * printed text.
 */
package com.hh.frame.dbobj2.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.ConnUtil;
import com.hh.frame.test.FrameTestUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;

/** RefenerceUtil's dm branch and main on the DM stand-in. */
class RefenerceUtilDmTest {

    /**
     * The schema is fixed to RFS, and the list is compared in the order the call returns it.
     */
    static List<String> refs(Connection conn, List<String> tabs, boolean exclude) throws Exception {
        return RefenerceUtil.getByRefInfoMap(conn, "RFS", tabs, exclude).stream().map(m -> m.get("constraint_name") + " "
                + m.get("table_schema") + "." + m.get("table_name") + ">" + m.get("ref_table_name")).toList();
    }

    @Test
    void keysPointingAtTablesWithAndWithoutExclude() throws Exception {
        Connection conn = ConnUtil.getConn(FrameTestUtil.getJdbcBean(DBTypeEnum.dm));
        try (Statement st = conn.createStatement()) {
            // Deleting only the RF% names leaves the other rows of ALL_CONSTRAINTS in place.
            st.execute("DELETE FROM ALL_CONSTRAINTS WHERE CONSTRAINT_NAME LIKE 'RF%'");
            // RF_OTH_FK is owned by RFO but still references RFS.RF_DEP_PK and is found; RF_BAD_FK
            // points at RFO.RF_EMP_PK, which has no row, and is not.
            st.execute("INSERT INTO ALL_CONSTRAINTS (OWNER,CONSTRAINT_NAME,CONSTRAINT_TYPE,TABLE_NAME,R_OWNER,R_CONSTRAINT_NAME) VALUES "
                    + "('RFS','RF_DEP_PK','P','RF_DEP',NULL,NULL),('RFS','RF_EMP_PK','P','RF_EMP',NULL,NULL),"
                    + "('RFS','RF_EMP_FK','R','RF_EMP','RFS','RF_DEP_PK'),('RFS','RF_SAL_FK','R','RF_SAL','RFS','RF_EMP_PK'),"
                    + "('RFO','RF_OTH_FK','R','RF_EMP','RFS','RF_DEP_PK'),('RFO','RF_BAD_FK','R','RF_SAL','RFO','RF_EMP_PK')");
        }
        List<String> tabs = List.of("RF_DEP", "RF_EMP");
        assertEquals(List.of("RF_EMP_FK RFS.RF_EMP>RF_DEP", "RF_OTH_FK RFO.RF_EMP>RF_DEP", "RF_SAL_FK RFS.RF_SAL>RF_EMP"), refs(conn, tabs, false));
        // exclude drops only keys between the listed tables of the same schema
        assertEquals(List.of("RF_OTH_FK RFO.RF_EMP>RF_DEP", "RF_SAL_FK RFS.RF_SAL>RF_EMP"), refs(conn, tabs, true));
        // An empty table list gives an empty result.
        assertEquals(List.of(), refs(conn, List.of(), true));
        ConnUtil.close(conn);
    }

    @Test
    void mainPrintsTheKeyFromAnotherTable() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush is on so that every print reaches buf; the finally block restores the real
        // System.out even if main throws.
        System.setOut(new PrintStream(buf, true));
        try {
            RefenerceUtil.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // main prints one list of maps, with keys in the order constraint_name, table_schema,
        // table_name, ref_table_name.
        assertEquals("[{constraint_name=SAL_1_EMP_FK, table_schema=HHTEST, table_name=SAL_1, ref_table_name=EMP_1}]", buf.toString().trim());
    }
}
