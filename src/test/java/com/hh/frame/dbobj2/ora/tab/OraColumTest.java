/*
 * Checks OraColum for table C of owner S17: the column definitions it renders, the comments, and
 * one column's properties. Rows of owner S18 are present, so each query must filter by owner.
 */
package com.hh.frame.dbobj2.ora.tab;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.hh.frame.dbobj2.ora.OraStandIn;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class OraColumTest extends OraStandIn {

    @Test
    void definitionsCommentsAndOneColumn() throws Exception {
        // owner, table, column, id, type, type owner, length, precision, scale, nullable, default
        run("all_tab_columns values('S17','C','I',1,'NUMBER',null,22,null,0,'N',null),('S17','C','D',2,'NUMBER',null,22,null,2,'Y',null),"
                        + "('S17','C','CH',3,'CHAR',null,3,null,null,'Y',null),('S17','C','R',4,'RAW',null,16,null,null,'Y',null),"
                        + "('S17','C','NC',5,'NCHAR',null,4,null,null,'Y',null),('S17','C','FL',6,'FLOAT',null,22,63,null,'Y',null),"
                        + "('S17','C','DT',7,'DATE',null,7,null,null,'Y','sysdate'),('S18','C','I',1,'DATE',null,7,null,null,'Y',null)",
                "all_col_comments values('S18','C','I','other owner'),('S17','C','I','key'),('S17','C','DT',null),('S17','C','D','money')");
        OraColum c = new OraColum(conn, "S17", "C");
        // NUMBER with scale 0 and no precision becomes INT, and scale 2 becomes NUMBER(*,2). NCHAR
        // length 4 becomes NCHAR(2), and FLOAT shows its precision 63. A default follows after two
        // spaces.
        assertEquals(List.of("I=INT", "D=NUMBER(*,2)", "CH=CHAR(3)", "R=RAW(16)", "NC=NCHAR(2)", "FL=FLOAT(63)", "DT=DATE  default sysdate"),
                c.getDefMap().entrySet().stream().map(Object::toString).toList());
        // Comments follow column order I, D, DT, and DT is kept even though its comment is null.
        assertEquals(List.of("I=key", "D=money", "DT=null"), c.getCommentMap().entrySet().stream().map(Object::toString).toList());
        Map<String, String> prop = c.getProp("D");
        // Null-valued properties are removed so the expected map lists only filled ones. For D,
        // precision and default are null.
        prop.values().removeIf(v -> v == null);
        assertEquals(Map.of("column_name", "D", "type", "NUMBER", "is_null_value", "Y", "scale", "2", "length", "22", "comment", "money"), prop);
        assertEquals("key", c.getProp("I").get("comment"));
    }
}
