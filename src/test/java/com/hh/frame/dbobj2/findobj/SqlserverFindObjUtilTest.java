/*
 * Tests FindObjUtil.find on a SQL Server connection, using rows it inserts into sys.schemas,
 * sys.sysobjects and sys.types under schema ids 901 and 902. Earlier rows with those ids are
 * deleted first, so reruns start clean. check compares "schema.name type" for one lookup.
 */
package com.hh.frame.dbobj2.findobj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.ConnUtil;
import com.hh.frame.test.FrameTestUtil;

/** FindObjUtil.find on the SQL Server stand-in, with the sys rows the test inserts. */
class SqlserverFindObjUtilTest {

    static void check(Connection conn, String name, String schema, FindObjType type) throws Exception {
        FindObjModel found = FindObjUtil.find(name, conn);
        assertEquals(schema + "." + name + " " + type, found.getSchema() + "." + found.getName() + " " + found.getType());
    }

    @Test
    void findsTableProcedureAndUserType() throws Exception {
        try (Connection conn = ConnUtil.getConn(FrameTestUtil.getJdbcBean(DBTypeEnum.sqlserver));
             Statement st = conn.createStatement()) {
            st.execute("DELETE FROM sys.schemas WHERE schema_id IN (901, 902)");
            st.execute("DELETE FROM sys.sysobjects WHERE uid IN (901, 902)");
            st.execute("DELETE FROM sys.types WHERE schema_id = 902");
            st.execute("INSERT INTO sys.schemas VALUES ('fo_a', 901), ('fo_b', 902)");
            // xtype U, P and F give a table, a procedure and a foreign key. The table name holds a
            // quote, doubled in the SQL, to check that find handles quotes in names.
            st.execute("INSERT INTO sys.sysobjects (id, name, uid, xtype) VALUES (9011, 'FO''TAB', 901, 'U'),"
                    + " (9012, 'FO_PROC', 902, 'P'), (9013, 'FO_FK', 901, 'F')");
            // The third column is 1 for fo_type and 0 for fo_int. Only fo_type is found as TYPE.
            st.execute("INSERT INTO sys.types VALUES ('fo_type', 902, 1), ('fo_int', 902, 0)");

            check(conn, "FO'TAB", "fo_a", FindObjType.TABLE);
            // The id comes back as the sysobjects id, as text.
            assertEquals("9011", FindObjUtil.find("FO'TAB", conn).getId());
            check(conn, "FO_PROC", "fo_b", FindObjType.PROCEDURE);
            check(conn, "fo_type", "fo_b", FindObjType.TYPE);
            // unknown name, an object type not searched (foreign key), a type not user-defined
            assertNull(FindObjUtil.find("FO_NONE", conn));
            assertNull(FindObjUtil.find("FO_FK", conn));
            assertNull(FindObjUtil.find("fo_int", conn));
        }
    }
}
