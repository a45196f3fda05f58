package com.hh.frame.dbobj2.version;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.db.ConnUtil;
import com.hh.frame.test.FrameTestUtil;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** VersionUtil's dm branch on the DM stand-in: the version from the V$VERSION row made here. */
class VersionUtilDmTest {

    static String banner(Connection conn, String banner) throws Exception {
        try (Statement st = conn.createStatement()) {
            st.execute("DELETE FROM V$VERSION");
            st.execute("INSERT INTO V$VERSION VALUES ('" + banner + "')");
        }
        return banner;
    }

    @Test
    void majorAndMinorFromBanner() throws Exception {
        JdbcBean bean = FrameTestUtil.getJdbcBean(DBTypeEnum.dm);
        Connection conn = ConnUtil.getConn(bean);
        String text = banner(conn, "DM Database Server x64 V7.6.0.197-Build(2019.05.30-108185)ENT");
        assertEquals(new VersionBean(7, 6, text).toString(), VersionUtil.getDbVersion(conn).toString());
        // no dot after " V": minor 0; the newline is dropped from the major number
        text = banner(conn, "DM Database Server 64 V8\n");
        assertEquals(new VersionBean(8, 0, text).toString(), VersionUtil.getDbVersion(bean).toString());
        ConnUtil.close(conn);
    }
}
