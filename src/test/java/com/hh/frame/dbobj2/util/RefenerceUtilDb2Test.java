package com.hh.frame.dbobj2.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.db.ConnUtil;
import com.hh.frame.test.FrameTestUtil;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** RefenerceUtil's db2 branch, on the DB2 stand-in: keys in SYSCAT.REFERENCES joined to their SYSCAT.TABCONST row. */
class RefenerceUtilDb2Test {

    static String names(List<Map<String, String>> rows) {
        return rows.stream().map(r -> r.get("constraint_name")).collect(Collectors.joining(","));
    }

    @Test
    void keysPointingAtTheTablesInCreationOrder() throws Exception {
        JdbcBean bean = FrameTestUtil.getJdbcBean(DBTypeEnum.db2);
        String s = bean.getSchema();
        try (Connection conn = ConnUtil.getConn(bean); Statement st = conn.createStatement()) {
            st.execute("delete from SYSCAT.REFERENCES");
            st.execute("delete from SYSCAT.TABCONST");
            // FK_A: from a table of the list; FK_B: from outside it; FK_C: same table name, other schema;
            // FK_D: points at DEP_1 of the other schema; FK_E: its TABCONST row is not of type F
            st.execute(("insert into SYSCAT.REFERENCES(CONSTNAME,TABSCHEMA,TABNAME,REFTABSCHEMA,REFTABNAME,CREATE_TIME) values"
                    + "('FK_A','@','EMP_1','@','DEP_1','2024-01-03 00:00:00'),('FK_B','@','ORD_1','@','EMP_1','2024-01-01 00:00:00'),"
                    + "('FK_C','OTHER','EMP_1','@','DEP_1','2024-01-02 00:00:00'),('FK_D','OTHER','ORD_1','OTHER','DEP_1','2024-01-04 00:00:00'),"
                    + "('FK_E','@','ORD_1','@','DEP_1','2024-01-05 00:00:00')").replace("@", s));
            st.execute(("insert into SYSCAT.TABCONST values('FK_A','@','EMP_1','F'),('FK_B','@','ORD_1','F'),"
                    + "('FK_C','OTHER','EMP_1','F'),('FK_D','OTHER','ORD_1','F'),('FK_E','@','ORD_1','P')").replace("@", s));
            List<String> tabs = List.of("DEP_1", "EMP_1");
            List<Map<String, String>> all = RefenerceUtil.getByRefInfoMap(conn, s, tabs, false);
            assertEquals("FK_B,FK_C,FK_A", names(all));
            assertEquals(Map.of("constraint_name", "FK_C", "table_schema", "OTHER", "table_name", "EMP_1", "ref_table_name", "DEP_1"), all.get(1));
            assertEquals("FK_B,FK_C", names(RefenerceUtil.getByRefInfoMap(conn, s, tabs, true)));
        }
    }
}
