/*
 * Runs one PL/SQL text on a given connection and returns, line by line, what it wrote with
 * DBMS_OUTPUT.
 */
package com.hh.frame.sqlwin;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.dbobj2.util.OraConnCfgUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 执行一个 PL/SQL 块，并取回它用 DBMS_OUTPUT 输出的内容
 */
public class ProcRunTool {
    private final Connection conn;
    private final String plsql;

    public ProcRunTool(Connection conn, String plsql) {
        this.conn = conn;
        this.plsql = plsql;
    }

    /**
     * @return 输出的各行；没有输出时为空
     */
    public List<String> procRun() throws SQLException {
        // Output is enabled before the block runs so that its DBMS_OUTPUT lines are collected for
        // getOutput.
        OraConnCfgUtil.enableOutput(conn);
        SqlExeUtil.execute(conn, plsql);
        String output = OraConnCfgUtil.getOutput(conn);
        // Output is split on \n only, so "a\nb" gives two lines, and String.split drops a trailing
        // empty entry. The Arrays.asList result is fixed-size.
        return output.isEmpty() ? new ArrayList<>() : Arrays.asList(output.split("\n"));
    }
}
