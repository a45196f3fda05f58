package com.hh.frame.dbobj2.version;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/** VersionUtil.main through FrameTestUtil's sqlserver entry, on the stand-in. */
class VersionUtilSqlserverTest {

    @Test
    void mainPrintsTheSqlserverVersionBean() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            VersionUtil.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // H2 can't parse "select @@version": the SQLException gives the empty bean
        assertEquals(new VersionBean().toString(), buf.toString().trim());
    }
}
