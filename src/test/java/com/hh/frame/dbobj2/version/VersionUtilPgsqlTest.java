/*
 * Reads server_version_num from the server and checks getDbVersion's major and minor against it,
 * through a connection and through a JdbcBean. It also checks that neither MariaDB nor TiDB is
 * reported.
 */
package com.hh.frame.dbobj2.version;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.ConnUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.test.FrameTestUtil;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

/** VersionUtil's pgsql branch, checked against server_version_num. */
class VersionUtilPgsqlTest {

    @Test
    void majorAndMinorVersion() throws Exception {
        Connection conn = ConnUtil.getConn(FrameTestUtil.getJdbcBean(DBTypeEnum.pgsql));
        int num = Integer.parseInt(SqlQueryUtil.selectOneColumn(conn, "SHOW server_version_num").get(0));
        VersionBean v = VersionUtil.getDbVersion(conn);
        // server_version_num packs major*10000 plus minor, so 160002 gives 16.2.
        assertEquals(num / 10000 + "." + num % 100, v.getBigVer() + "." + v.getSecondVer());
        assertEquals(v.toString(), VersionUtil.getDbVersion(FrameTestUtil.getJdbcBean(DBTypeEnum.pgsql)).toString());
        assertFalse(VersionUtil.isMariaDB(conn) || VersionUtil.isTiDB(conn));
        // Closing first makes the query in the next call fail.
        ConnUtil.close(conn);
        // a failed query gives the empty bean
        assertEquals(new VersionBean().toString(), VersionUtil.getDbVersion(conn).toString());
    }
}
