/*
 * Tests RefenerceUtil's Oracle branch, using the connection and the run helper of the OraStandIn
 * base class. Rows in all_constraints, all_objects, all_nested_tables and all_mview_logs set up
 * foreign keys to S4.DEP_PK from several kinds of tables. The assertions show that keys from
 * nested tables and view log tables are left out, as is a key to another owner's DEP_PK.
 */
package com.hh.frame.dbobj2.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.hh.frame.dbobj2.ora.OraStandIn;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class RefenerceUtilOracleTest extends OraStandIn {

    @Test
    void foreignKeysPointingAtTablesWithAndWithoutExclude() throws Exception {
        // FKs to S4.DEP_PK from EMP (listed), S5.X (not listed), a nested table NT, a view log table MLOG$_DEP and
        // the RUPD$_DEP table of a primary-key view log; Y_FK points at another owner's DEP_PK
        run("all_constraints(owner,constraint_name,constraint_type,table_name,r_owner,r_constraint_name) values"
                        + "('S4','DEP_PK','P','DEP',null,null),('S4','EMP_FK','R','EMP','S4','DEP_PK'),('S5','X_FK','R','X','S4','DEP_PK'),"
                        + "('S4','NT_FK','R','NT','S4','DEP_PK'),('S4','LOG_FK','R','MLOG$_DEP','S4','DEP_PK'),"
                        + "('S4','RUPD_FK','R','RUPD$_DEP','S4','DEP_PK'),('S4','EMP_PK','P','EMP',null,null),('S4','Y_FK','R','Y','S6','DEP_PK')",
                "all_objects(owner,object_name,object_type) values('S4','EMP','TABLE'),('S5','X','TABLE'),('S4','NT','TABLE'),"
                        + "('S4','MLOG$_DEP','TABLE'),('S4','RUPD$_DEP','TABLE'),('S4','Y','TABLE')",
                "all_nested_tables(owner,table_name) values('S4','NT')", "all_mview_logs values('S4','DEP','MLOG$_DEP','YES')");
        // X_FK comes from schema S5, outside the listed tables of S4, so it is expected both with
        // and without exclude.
        Map<String, String> x = Map.of("constraint_name", "X_FK", "table_schema", "S5", "table_name", "X", "ref_table_name", "DEP");
        List<String> tabs = List.of("DEP", "EMP");
        // Only EMP_FK and X_FK remain: NT_FK, LOG_FK and RUPD_FK come from the nested and view log
        // tables, and Y_FK has r_owner S6.
        assertEquals(List.of(Map.of("constraint_name", "EMP_FK", "table_schema", "S4", "table_name", "EMP", "ref_table_name", "DEP"), x),
                RefenerceUtil.getByRefInfoMap(conn, "S4", tabs, false));
        // exclude drops EMP_FK because EMP is in the list and in schema S4.
        assertEquals(List.of(x), RefenerceUtil.getByRefInfoMap(conn, "S4", tabs, true));
    }
}
