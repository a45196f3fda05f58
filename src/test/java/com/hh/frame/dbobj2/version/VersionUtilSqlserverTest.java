/*
 * Runs VersionUtil.main with System.out captured, and checks that the VersionBean it prints for
 * the sqlserver entry has major 16 and minor 0.
 */
package com.hh.frame.dbobj2.version;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/** VersionUtil.main through FrameTestUtil's sqlserver entry, on the stand-in. */
class VersionUtilSqlserverTest {

    @Test
    void mainPrintsTheSqlserverVersionBean() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush pushes each println into buf at once. The finally restores the real stream
        // even if main throws, so later output is not swallowed.
        System.setOut(new PrintStream(buf, true));
        try {
            VersionUtil.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // stubs/sqlserver_test.sql: "Microsoft SQL Server 2022 (RTM) - 16.0.1000.6 (X64) \n..."
        assertTrue(buf.toString().startsWith("VersionBean{bigVer=16, secondVer=0, versionText='Microsoft SQL Server 2022"), buf.toString());
    }
}
