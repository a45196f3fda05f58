/*
 * Tests RefenerceUtil's informix branch: systables gives table ids, sysconstraints gives each
 * constraint's table and type, and sysreferences links a constraint to the table it references.
 * The test checks the result's order, the owner filtering and the effect of exclude.
 */
package com.hh.frame.dbobj2.util;

import static com.hh.frame.dbobj2.util.RefenerceUtilDb2Test.names;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.db.ConnUtil;
import com.hh.frame.test.FrameTestUtil;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** RefenerceUtil's informix branch, on the stand-in: referencing keys from sysconstraints, sysreferences and systables. */
class RefenerceUtilInformixTest {

    @Test
    void keysPointingAtTheTablesInConstraintOrder() throws Exception {
        JdbcBean bean = FrameTestUtil.getJdbcBean(DBTypeEnum.informix);
        try (Connection conn = ConnUtil.getConn(bean); Statement st = conn.createStatement()) {
            // One execute call runs the three deletes, separated by semicolons.
            st.execute("delete from systables; delete from sysconstraints; delete from sysreferences");
            st.execute("insert into systables values(1,'hhtest','dep'),(2,'hhtest','emp'),(3,'other','job'),(4,'other','dep')");
            // 30: emp -> dep, 20: job -> emp from another owner, 10: job -> dep of the other owner, 40: not a foreign key
            st.execute("insert into sysconstraints values(30,'emp_dep_fk',2,'R'),(20,'job_emp_fk',3,'R'),(10,'job_dep_fk',3,'R'),(40,'emp_u',2,'U')");
            // The second value is the referenced table id: 30 and 40 point at hhtest.dep, 20 at
            // hhtest.emp, 10 at other.dep.
            st.execute("insert into sysreferences values(30,1),(20,2),(10,4),(40,1)");
            List<String> tabs = List.of("dep", "emp");
            List<Map<String, String>> all = RefenerceUtil.getByRefInfoMap(conn, bean.getSchema(), tabs, false);
            // job_emp_fk (id 20) comes before emp_dep_fk (id 30); job_dep_fk is missing because it
            // points at other's dep, and emp_u because its type is U, not R.
            assertEquals("job_emp_fk,emp_dep_fk", names(all));
            assertEquals(Map.of("constraint_name", "job_emp_fk", "table_schema", "other", "table_name", "job", "ref_table_name", "emp"), all.get(0));
            // exclude drops emp_dep_fk, whose table emp is listed and has the same owner, and
            // keeps job_emp_fk from owner other.
            assertEquals("job_emp_fk", names(RefenerceUtil.getByRefInfoMap(conn, bean.getSchema(), tabs, true)));
        }
    }
}
