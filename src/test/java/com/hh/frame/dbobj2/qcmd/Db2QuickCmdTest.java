/*
 * Tests Db2QuickCmd, which answers backslash commands with result sets read from DB2 catalog
 * tables. fill runs once: it empties the SYSCAT and SYSIBM tables the commands read. It then
 * inserts rows, replacing each @ with the schema from the connection settings so they belong to
 * the current schema, plus rows in OTHER to test filtering. run builds a command and requests its
 * data sets with row and set limits. col reads one column from the data rows, after the header
 * row. All tests share the one connection and only read from it.
 */
package com.hh.frame.dbobj2.qcmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.ConnUtil;
import com.hh.frame.dbobj2.qcmd.core.CmdRs;
import com.hh.frame.dbobj2.qcmd.core.QuickCmdUtil;
import com.hh.frame.test.FrameTestUtil;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Db2QuickCmd on the DB2 stand-in: rows in its SYSCAT/SYSIBM tables, current schema @ (the settings' schema). */
class Db2QuickCmdTest {
    /**
     * Shared by every test; opened in fill and closed in close.
     */
    static Connection conn;

    @BeforeAll
    static void fill() throws Exception {
        conn = ConnUtil.getConn(FrameTestUtil.getJdbcBean(DBTypeEnum.db2));
        // The schema from the connection settings; each @ below is replaced by it, so the rows
        // land in the schema the commands treat as current.
        String s = FrameTestUtil.getJdbcBean(DBTypeEnum.db2).getSchema();
        try (Statement st = conn.createStatement()) {
            for (String t : "TABLES VIEWS SEQUENCES DATATYPES INDEXES COLUMNS CHECKS TABCONST REFERENCES SCHEMATA DBAUTH ROUTINES".split(" ")) {
                st.execute("delete from SYSCAT." + t);
            }
            // SYSIBM.SYSINDEXES is emptied on its own because the loop only covers SYSCAT tables.
            st.execute("delete from SYSIBM.SYSINDEXES");
            for (String sql : new String[]{
                    "TABLES(TABSCHEMA,TABNAME,TYPE) values('@','QC_DEPT','T'),('@','QC_EMP','T'),('OTHER','QC_X','T'),('@','QC_AL','A')",
                    "VIEWS(VIEWSCHEMA,VIEWNAME) values('@','QC_V'),('OTHER','QC_V2')",
                    "SEQUENCES(SEQSCHEMA,SEQNAME,SEQTYPE,DATATYPEID) values('@','QC_SEQ','S',4),('@','QC_IDN','I',4),('OTHER','QC_SEQ2','S',4)",
                    "DATATYPES values(4,'INTEGER')",
                    "INDEXES(INDSCHEMA,INDNAME,TABSCHEMA,TABNAME,COLNAMES) values('@','QC_EMP_IX','@','QC_EMP','+ID+NAME'),('OTHER','QC_X_IX','OTHER','QC_X','+ID'),('@','QC_OIX','OTHER','QC_X','+ID')",
                    "COLUMNS(TABSCHEMA,TABNAME,COLNAME,COLNO,TYPENAME) values('@','QC_EMP','NAME',1,'VARCHAR'),('@','QC_EMP','ID',0,'INTEGER'),"
                            + "('@','QC_EMP','DEPT_ID',2,'INTEGER'),('@','QC_V','VID',0,'INTEGER'),('OTHER','QC_X','ID',0,'INTEGER')",
                    "CHECKS values('QC_CK','@','QC_EMP','NAME <> ''''')",
                    "TABCONST values('QC_FK','@','QC_EMP','F'),('QC_PK','@','QC_EMP','P')",
                    "REFERENCES(CONSTNAME,TABSCHEMA,TABNAME,REFTABSCHEMA,REFTABNAME,FK_COLNAMES,PK_COLNAMES) values('QC_FK','OTHER','QC_X','OTHER','QC_Y','ID','ID'),"
                            + "('QC_FK','@','QC_EMP','@','QC_DEPT',' DEPT_ID  ',' ID ')",
                    "SCHEMATA(SCHEMANAME) values('@'),('OTHER')",
                    "DBAUTH values('B','HHTEST','Y','Y'),('A','QC_U','Y','Y'),('C','QC_R','N','Y')",
                    "ROUTINES(ROUTINESCHEMA,ROUTINENAME,ROUTINETYPE) values('@','QC_F','F'),('@','QC_P','P'),('OTHER','QC_F2','F')"}) {
                // The "insert into SYSCAT." prefix is added here, so each array entry starts with
                // its table name.
                st.execute("insert into SYSCAT." + sql.replace("@", s));
            }
            // For QC_OIX, the fourth value here is OTHER, the schema of its table, while the
            // second is the current schema.
            st.execute(("insert into SYSIBM.SYSINDEXES values('QC_EMP_IX','@','QC_EMP','@','+ID+NAME'),('QC_OIX','@','QC_X','OTHER','+ID')").replace("@", s));
        }
    }

    @AfterAll
    static void close() {
        ConnUtil.close(conn);
    }

    /**
     * maxRow limits the data rows of each set and maxSet limits the number of sets, as the calls
     * below with a limit of 1 show.
     */
    static List<CmdRs> run(String cmd, int maxRow, int maxSet) throws Exception {
        return new Db2QuickCmd(conn, cmd).getDataSet(maxRow, maxSet);
    }

    /** Column c of the data rows, joined with commas. */
    static String col(CmdRs rs, int c) {
        // skip(1) drops the header row; as the \dt check shows, row 0 holds column names such as
        // TABLE_NAME.
        return rs.getData().stream().skip(1).map(r -> r.get(c)).collect(Collectors.joining(","));
    }

    @Test
    void listCommandsWithAndWithoutPattern() throws Exception {
        // Each case is command, title and expected names: without a pattern only the current
        // schema is listed, and with a pattern matching objects of OTHER are included.
        String[][] cases = {
                {"\\dn OTH*", "List of schemas", "OTHER"},
                {"\\du", "List of roles", "QC_U,HHTEST"},
                {"\\du QC*", "List of roles", "QC_U"},
                {"\\dt", "List of tables", "QC_DEPT,QC_EMP"},
                {"\\dt QC_*", "List of tables", "QC_DEPT,QC_EMP,QC_X"},
                {"\\di", "List of indexes", "QC_EMP_IX"},
                {"\\di QC_X*", "List of indexes", "QC_X_IX"},
                {"\\ds", "List of sequences", "QC_IDN,QC_SEQ"},
                {"\\ds QC_SEQ*", "List of sequences", "QC_SEQ,QC_SEQ2"},
                {"\\df", "List of functions", "QC_F"},
                {"\\df QC_F*", "List of functions", "QC_F,QC_F2"},
                {"\\dv", "List of views", "QC_V"},
                {"\\dv QC_V*", "List of views", "QC_V,QC_V2"}};
        for (String[] c : cases) {
            List<CmdRs> list = run(c[0], 100, 100);
            assertEquals(1, list.size(), c[0]);
            assertEquals(c[1], list.get(0).getTitle(), c[0]);
            // \du lists names in column 1 and the other commands in column 0; getDes is added to
            // the message to help diagnose a failure.
            assertEquals(c[2], col(list.get(0), c[0].startsWith("\\du") ? 1 : 0), c[0] + ": " + list.get(0).getDes());
        }
        // With maxRow 1 the set keeps the header row plus one data row, QC_DEPT.
        CmdRs first = run("\\dt", 1, 100).get(0);
        assertEquals(List.of("TABLE_NAME", "QC_DEPT"), List.of(first.getData().get(0).get(0), col(first, 0)));
    }

    @Test
    void describeWithAndWithoutPattern() throws Exception {
        List<CmdRs> all = run("\\d", 100, 100);
        assertEquals("List of relations", all.get(0).getTitle());
        // \d lists the sequence, the tables and the view of the current schema, in that order.
        assertEquals("QC_SEQ,QC_DEPT,QC_EMP,QC_V", col(all.get(0), 0));

        List<CmdRs> emp = run("\\d QC_E*", 100, 100);
        assertEquals(2, emp.size());
        // The test does not fix the order of the two sets: the table set is picked by its title,
        // and XOR with 1 turns its index 0 or 1 into the index set's.
        CmdRs tab = emp.get(emp.get(0).getTitle().startsWith("Table") ? 0 : 1), ix = emp.get(emp.indexOf(tab) ^ 1);
        assertEquals("Table \"PUBLIC.QC_EMP\"", tab.getTitle());
        assertEquals("ID,NAME,DEPT_ID", col(tab, 0));
        // The description has one section each for indexes, check constraints and foreign keys,
        // and each line ends with a newline.
        assertEquals("Indexes:\n    \"QC_EMP_IX\" (ID,NAME)\nCheck constraints:\n    \"QC_CK\" CHECK (NAME <> '')\n"
                + "Foreign-key constraints:\n    \"QC_FK\" FOREIGN KEY  (DEPT_ID) REFERENCES QC_DEPT(ID)\n", tab.getDes());
        assertEquals("Index \"PUBLIC.QC_EMP_IX\"", ix.getTitle());
        assertEquals("ID,NAME", col(ix, 0));
        assertEquals("ID", col(run("\\d QC_OIX", 100, 100).get(0), 0)); // index schema is not its table's
        // maxSet 1 cuts the two sets of \d QC_E* down to one.
        assertEquals(1, run("\\d QC_E*", 100, 1).size());

        CmdRs view = run("\\d QC_V", 100, 100).get(0);
        assertEquals("View \"PUBLIC.QC_V\"", view.getTitle());
        assertEquals("VID", col(view, 0));
        CmdRs seq = run("\\d QC_SEQ", 100, 100).get(0);
        assertEquals("Sequence \"PUBLIC.QC_SEQ\"", seq.getTitle());
        // Column 10 of the sequence row holds the data type name.
        assertEquals("QC_SEQ,INTEGER", col(seq, 0) + "," + col(seq, 10));
        // QC_DEPT has no index, check or foreign key, so its description is empty.
        assertEquals("", run("\\d QC_DEPT", 100, 100).get(0).getDes());
    }

    @Test
    void unservedHelpAndUnknownCommands() throws Exception {
        // \db and \dn without a pattern fail on the H2 database; the error text goes into getDes
        // with no data rows instead of being thrown, whereas \dn OTH* above succeeds.
        for (String[] c : new String[][]{{"\\db", "List of tablespaces"}, {"\\dn", "List of schemas"}}) {
            CmdRs rs = run(c[0], 100, 100).get(0);
            assertEquals(c[1], rs.getTitle());
            assertTrue(rs.getData().isEmpty());
            assertTrue(rs.getDes().startsWith("org.h2.jdbc.JdbcSQLSyntaxErrorException"), rs.getDes());
        }
        CmdRs l = run("\\l", 100, 100).get(0);
        // \l runs no query and returns a fixed message as its description.
        assertEquals(List.of("List of databases", "此数据库不支持\\l命令！"), List.of(l.getTitle(), l.getDes()));
        CmdRs help = run("\\?", 100, 100).get(0);
        assertEquals(List.of("帮助", QuickCmdUtil.help()), List.of(help.getTitle(), help.getDes()));
        // An unknown command such as \dx, or text without a leading backslash, already throws from
        // the constructor.
        assertThrows(Exception.class, () -> new Db2QuickCmd(conn, "\\dx"));
        assertThrows(Exception.class, () -> new Db2QuickCmd(conn, "dt"));
    }
}
