package com.hh.frame.dbobj2.version;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.db.ConnUtil;
import com.hh.frame.test.FrameTestUtil;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;

/** VersionUtil's db2 branch, on the DB2 stand-in. */
class VersionUtilDb2Test {

    @Test
    void versionIsReadAfterTheLastVOfServiceLevel() throws Exception {
        JdbcBean bean = FrameTestUtil.getJdbcBean(DBTypeEnum.db2);
        // The delete leaves the inserted row as the only one. The try closes this connection
        // before getDbVersion opens its own from bean.
        try (Connection conn = ConnUtil.getConn(bean); Statement st = conn.createStatement()) {
            st.execute("delete from SYSIBMADM.ENV_INST_INFO");
            st.execute("insert into SYSIBMADM.ENV_INST_INFO values('DB2 v11.5.8.0')");
        }
        VersionBean v = VersionUtil.getDbVersion(bean);
        assertEquals(List.of(11, 5, "DB2 v11.5.8.0"), List.of(v.getBigVer(), v.getSecondVer(), v.getVersionText()));
    }
}
