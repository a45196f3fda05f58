package com.hh.frame.dbobj2.ora;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.ConnUtil;
import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.test.FrameTestUtil;

import java.sql.Connection;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Base of the tests on the Oracle stand-in: a connection from the settings whose dictionary rows are rolled
 * back after each test, holding the version row 19.0.0.0.0 that AbsTab reads.
 */
public abstract class OraStandIn {
    protected Connection conn;

    @BeforeEach
    public void open() throws Exception {
        conn = ConnUtil.getConn(FrameTestUtil.getJdbcBean(DBTypeEnum.oracle));
        conn.setAutoCommit(false);
        run("product_component_version values('19.0.0.0.0')");
    }

    @AfterEach
    public void close() throws SQLException {
        conn.rollback();
        conn.close();
    }

    /** Runs "insert into " + each row; an update runs as it is. */
    protected void run(String... rows) throws SQLException {
        for (String row : rows) {
            SqlExeUtil.execute(conn, row.startsWith("update") ? row : "insert into " + row);
        }
    }
}
