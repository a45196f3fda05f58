/*
 * Checks how OracleCompileTool reads compile errors and reports a failed compile, on error rows
 * the test inserts and the OraStandIn base rolls back. The error view read depends on the tool's
 * state: all_errors with a schema, dba_errors when isDbaQuery is set, and user_errors when the
 * schema is null.
 */
package com.hh.frame.dbobj2.ora.pack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hh.frame.dbobj2.ora.OraSessionEnum;
import com.hh.frame.dbobj2.ora.OraStandIn;

import org.junit.jupiter.api.Test;

class OracleCompileToolTest extends OraStandIn {

    @Test
    void errorMessagesOrTheSuccessText() throws Exception {
        // owner, name, type, sequence, line, text
        run("sys.all_errors values('S18','PK','PACKAGE BODY',2,7,'PLS-00201: x' || chr(10) || 'y'),"
                        + "('S18','PK','PACKAGE BODY',1,0,'PLS-00103: z'),('S19','PK','PACKAGE BODY',1,3,'other owner')",
                "sys.dba_errors values('S18','F','FUNCTION',1,4,'dba')", "sys.user_errors values('P','PROCEDURE',1,5,'mine')");
        // Only S18's PACKAGE BODY rows for PK appear, ordered by sequence. Each line is type, line
        // number and text, separated by two spaces. A newline inside a message is removed, so 'x',
        // newline, 'y' prints as xy.
        assertEquals("PACKAGE BODY  1  PLS-00103: z\nPACKAGE BODY  7  PLS-00201: xy\n",
                new OracleCompileTool(conn, "S18", OraSessionEnum.packbody, "PK").getErrorMsg(true));
        OracleCompileTool head = new OracleCompileTool(conn, "S18", OraSessionEnum.packhead, "PK");
        // With no errors, true asks for the success text and false for an empty string. packhead
        // doesn't match the PACKAGE BODY rows.
        assertEquals("编译成功", head.getErrorMsg(true));
        assertEquals("", head.getErrorMsg(false));
        OracleCompileTool dba = new OracleCompileTool(conn, "S18", OraSessionEnum.function, "F");
        // Until isDbaQuery is set, the dba_errors row isn't seen.
        assertEquals("", dba.getErrorMsg(false));
        dba.isDbaQuery = true;
        assertEquals("FUNCTION  4  dba\n", dba.getErrorMsg(false));
        assertEquals("PROCEDURE  5  mine\n", new OracleCompileTool(conn, null, OraSessionEnum.procedure, "P").getErrorMsg(false));
    }

    @Test
    void aFailedCompileReachesTheCaller() {
        // the stand-in can't run ALTER ... COMPILE; with no schema the statement names the object alone
        RuntimeException e = assertThrows(RuntimeException.class, () -> new OracleCompileTool(conn, null, OraSessionEnum.procedure, "P").compile());
        assertTrue(e.getMessage().contains("ALTER PROCEDURE P COMPILE"), e.getMessage());
    }
}
