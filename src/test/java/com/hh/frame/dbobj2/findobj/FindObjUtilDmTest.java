/*
 * Tests FindObjUtil.find on a DM connection, using ALL_OBJECTS and USER_MVIEWS rows the test
 * replaces, and checks that a database type with no lookup gives null. found flattens a result
 * into "id schema.name type [subName]", so each case is a single string comparison.
 */
package com.hh.frame.dbobj2.findobj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.ConnUtil;
import com.hh.frame.test.FrameTestUtil;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** FindObjUtil.find on the DM stand-in, from ALL_OBJECTS and USER_MVIEWS rows made here. */
class FindObjUtilDmTest {

    static String found(String name, Connection conn) throws Exception {
        FindObjModel m = FindObjUtil.find(name, conn);
        return m.getId() + " " + m.getSchema() + "." + m.getName() + " " + m.getType() + " [" + m.getSubName() + "]";
    }

    @Test
    void findsTableViewAndMaterializedView() throws Exception {
        Connection conn = ConnUtil.getConn(FrameTestUtil.getJdbcBean(DBTypeEnum.dm));
        try (Statement st = conn.createStatement()) {
            // Only the object id range 900 to 999 and schema id 900 used here are deleted, so
            // reruns start clean without touching other rows.
            st.execute("DELETE FROM ALL_OBJECTS WHERE OBJECT_ID BETWEEN 900 AND 999");
            st.execute("DELETE FROM USER_MVIEWS WHERE SCHID = 900");
            // The SCH row gives schema FOS the id 900, which is the SCHID that the USER_MVIEWS
            // rows below point to.
            st.execute("INSERT INTO ALL_OBJECTS VALUES ('SYS','FOS','SCH',900),('FOS','FO_TAB','TABLE',901),"
                    + "('FOS','FO_VIEW','VIEW',902),('FOS','FO_MV','VIEW',903),('FOX','FO_V2','VIEW',904)");
            // FO_V2 is a materialized view of schema FOS only; FOX's FO_V2 stays a view
            st.execute("INSERT INTO USER_MVIEWS VALUES ('FO_MV',900),('FO_V2',900)");
        }
        assertEquals("901 FOS.FO_TAB TABLE []", found("FO_TAB", conn));
        assertEquals("902 FOS.FO_VIEW VIEW []", found("FO_VIEW", conn));
        // FO_MV is stored as VIEW in ALL_OBJECTS but is reported as M_VIEW, because USER_MVIEWS
        // lists it under schema id 900.
        assertEquals("903 FOS.FO_MV M_VIEW []", found("FO_MV", conn));
        assertEquals("904 FOX.FO_V2 VIEW []", found("FO_V2", conn));
        // An unknown name yields null rather than an empty model.
        assertNull(FindObjUtil.find("FO_NONE", conn));
        ConnUtil.close(conn);
    }

    @Test
    void dialectsWithoutAFinderGiveNull() throws Exception {
        // A db2 connection has no lookup, so find returns null for any name.
        try (Connection conn = ConnUtil.getConn(FrameTestUtil.getJdbcBean(DBTypeEnum.db2))) {
            assertNull(FindObjUtil.find("ANY", conn));
        }
    }
}
