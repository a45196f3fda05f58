/*
 * Checks the oscar branch of RefenerceUtil.getByRefInfoMap by emptying and refilling
 * sys_namespace, sys_class and sys_constraint, then comparing the foreign keys it reports for
 * tables DEP and EMP of schema HHTEST. refs turns each returned row into "constraint schema.table
 * -> referenced table" and collects the rows as a set, so their order does not matter.
 */
package com.hh.frame.dbobj2.util;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.ConnUtil;
import com.hh.frame.test.FrameTestUtil;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The oscar branch of getByRefInfoMap, on the stand-in (stubs/oscar.sql) with catalog rows made here.
 */
class RefenerceUtilOscarTest {

    static Set<String> refs(Connection conn, boolean exclude) throws Exception {
        List<Map<String, String>> rows = RefenerceUtil.getByRefInfoMap(conn, "HHTEST", List.of("DEP", "EMP"), exclude);
        return rows.stream().map(r -> r.get("constraint_name") + " " + r.get("table_schema") + "." + r.get("table_name")
                + " -> " + r.get("ref_table_name")).collect(Collectors.toSet());
    }

    @Test
    void getByRefInfoMap() throws Exception {
        try (Connection conn = ConnUtil.getConn(FrameTestUtil.getJdbcBean(DBTypeEnum.oscar)); Statement st = conn.createStatement()) {
            // The deletes come first so rows left from an earlier run cannot add keys. Namespaces
            // 100 and 200 allow two tables named DEP. X_ODEP points at OTHER's DEP (oid 4), not
            // HHTEST's (oid 1), so it must not be returned.
            for (String sql : new String[]{"delete from sys_namespace", "delete from sys_class", "delete from sys_constraint",
                    "insert into sys_namespace values (100, 'HHTEST'), (200, 'OTHER')",
                    "insert into sys_class (oid, relname, relnamespace) values (1, 'DEP', 100), (2, 'EMP', 100), (3, 'BON', 100), "
                            + "(4, 'DEP', 200), (5, 'X', 200)",
                    "insert into sys_constraint values ('EMP_DEP', 2, 1, 'f'), ('BON_EMP', 3, 2, 'f'), ('X_DEP', 5, 1, 'f'), ('X_ODEP', 5, 4, 'f')"}) {
                st.execute(sql);
            }
            // Without exclude, every key that points at HHTEST's DEP or EMP is listed, whichever
            // schema the referencing table is in.
            assertEquals(Set.of("EMP_DEP HHTEST.EMP -> DEP", "BON_EMP HHTEST.BON -> EMP", "X_DEP OTHER.X -> DEP"), refs(conn, false));
            // With exclude, EMP_DEP goes because both its ends are listed HHTEST tables. BON_EMP
            // stays because BON is not listed, and X_DEP stays because X is in OTHER.
            assertEquals(Set.of("BON_EMP HHTEST.BON -> EMP", "X_DEP OTHER.X -> DEP"), refs(conn, true));
        }
    }
}
