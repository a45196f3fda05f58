/*
 * Compares VersionUtil.getDbVersion, called both with an open connection and with the JdbcBean,
 * against major and minor parsed here from SELECT @@version. It also checks that the server is
 * reported as MariaDB and not TiDB.
 */
package com.hh.frame.dbobj2.version;

import static org.junit.jupiter.api.Assertions.*;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.db.ConnUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.test.FrameTestUtil;

import java.sql.Connection;
import java.util.List;

import org.junit.jupiter.api.Test;

/** VersionUtil's mysql branch, on MariaDB: the version as @@version gives it. */
class VersionUtilMysqlTest {

    @Test
    void version() throws Exception {
        JdbcBean bean = FrameTestUtil.getJdbcBean(DBTypeEnum.mysql);
        Connection conn = ConnUtil.getConn(bean);
        try {
            String text = SqlQueryUtil.selectOneColumn(conn, "SELECT @@version").get(0);
            // Splitting on dots and hyphens makes the first two parts the major and minor numbers,
            // whether or not a hyphenated suffix follows.
            String[] n = text.split("[.-]");
            List<Object> expected = List.of(Integer.parseInt(n[0]), Integer.parseInt(n[1]), text);
            VersionBean v = VersionUtil.getDbVersion(conn);
            assertEquals(expected, List.of(v.getBigVer(), v.getSecondVer(), v.getVersionText()));
            v = VersionUtil.getDbVersion(bean);
            assertEquals(expected, List.of(v.getBigVer(), v.getSecondVer(), v.getVersionText()));
            assertTrue(VersionUtil.isMariaDB(conn));
            assertFalse(VersionUtil.isTiDB(conn));
            // a failed connect gives the empty bean
            bean.setPassword("wrong");
            // The wrong password makes the connect fail inside getDbVersion. The call returns zero
            // and null instead of throwing.
            v = VersionUtil.getDbVersion(bean);
            assertEquals(0, v.getBigVer());
            assertNull(v.getVersionText());
        } finally {
            // conn was opened before the password change, so it is still open here and gets
            // closed.
            ConnUtil.close(conn);
        }
    }
}
