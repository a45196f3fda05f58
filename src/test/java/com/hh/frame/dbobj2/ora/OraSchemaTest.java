/*
 * Checks OraSchema on dictionary rows that each test inserts through OraStandIn.run, which the
 * base class rolls back afterwards. childListsByType inserts one row per object type and checks
 * that getChildList finds exactly that row. The other tests cover package validity, the full
 * object list with its filter, and which recycle bin is read depending on the user.
 */
package com.hh.frame.dbobj2.ora;

import static com.hh.frame.dbobj2.ora.OraSessionEnum.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The owner O'S holds a quote, which every query must double. */
class OraSchemaTest extends OraStandIn {
    private OraSchema schema;

    @BeforeEach
    void schema() {
        // A new OraSchema is built per test on the connection the base class opened; JUnit runs
        // the superclass @BeforeEach first.
        schema = new OraSchema(conn, "O'S");
    }

    @Test
    void childListsByType() throws SQLException {
        // one row per type, named after the type; %s is the name
        Map<OraSessionEnum, String> rows = new LinkedHashMap<>();
        rows.put(view, "sys.all_views values('O''S','%s')");
        rows.put(mview, "all_mviews values('O''S','%s')");
        rows.put(sequence, "sys.all_sequences values('O''S','%s')");
        rows.put(function, "all_objects(owner,object_name,object_type,object_id) values('O''S','%s','FUNCTION',1)");
        rows.put(procedure, "all_objects(owner,object_name,object_type,object_id) values('O''S','%s','PROCEDURE',2)");
        rows.put(trigger, "sys.all_triggers values('O''S','%s','TABLE','T')");
        rows.put(type, "sys.all_types values('O''S','%s','OBJECT')");
        rows.put(typebody, "all_objects(owner,object_name,object_type) values('O''S','%s','TYPE BODY')");
        rows.put(pack, "all_objects(owner,object_name,object_type) values('O''S','%s','PACKAGE')");
        rows.put(synonym, "all_synonyms values('O''S','%s')");
        rows.put(mviewlog, "all_mview_logs values('O''S','%s','MLOG$_T','NO')");
        rows.put(dblink, "all_db_links(owner,db_link) values('PUBLIC','%s')");
        rows.put(cluster, "all_clusters values('O''S','%s')");
        rows.put(window_group, "all_scheduler_window_groups values('%s')");
        rows.put(window, "all_scheduler_windows values('%s')");
        rows.put(schedule, "all_scheduler_schedules values('O''S','%s')");
        rows.put(program, "all_scheduler_programs values('O''S','%s')");
        rows.put(chain, "all_scheduler_chains values('O''S','%s')");
        rows.put(job, "all_scheduler_jobs values('O''S','%s')");
        rows.put(job_class, "all_scheduler_job_classes values('%s')");
        // These rows sit outside the types' own tables. The comment rows feed the comment checks
        // at the end. The FUNCTION 'dropped' has object_id 9, which is listed in recyclebin, so
        // getChildList(function) must skip it to still return one row.
        run("all_mview_comments values('O''S','mview','mv note')", "sys.all_tab_comments values('O''S','view','v note')",
                "all_objects(owner,object_name,object_type,object_id) values('O''S','dropped','FUNCTION',9)", "recyclebin values(9)");
        for (Map.Entry<OraSessionEnum, String> e : rows.entrySet()) {
            // Each row is inserted just before its check, so the rows of earlier types are present
            // too, and a query not filtering by type would count extra rows. For example, when
            // procedure is checked, the FUNCTION row with id 1 already exists.
            run(String.format(e.getValue(), e.getKey()));
            List<Map<String, String>> list = schema.getChildList(e.getKey());
            assertEquals(1, list.size(), e.getKey().name());
            // The object is named after its type, for example view, so any column holding that
            // name shows the right row came back.
            assertTrue(list.get(0).containsValue(e.getKey().name()), e.getKey().name());
        }
        // The comment keys differ: comments for materialized views, comment for views.
        assertEquals("mv note", schema.getChildList(mview).get(0).get("comments"));
        assertEquals("v note", schema.getChildList(view).get(0).get("comment"));
        // getAllViewName returns only the names.
        assertEquals(List.of("view"), schema.getAllViewName());
    }

    @Test
    void packageValidityAndAllObjects() throws SQLException {
        // Besides package PK and its body, the rows are a table B, a recycle-bin table BIN$X, a
        // view A, a trigger T, and a table C of another owner.
        run("all_objects(owner,object_name,object_type,status) values('O''S','PK','PACKAGE','VALID'),('O''S','PK','PACKAGE BODY','INVALID'),"
                + "('O''S','B','TABLE','VALID'),('O''S','BIN$X','TABLE','VALID'),('O''S','A','VIEW','VALID'),('O''S','T','TRIGGER','VALID'),"
                + "('X','C','TABLE','VALID')");
        // There is one type/status row per part of PK, in no order pinned here, hence the set.
        assertEquals(Set.of(Map.of("type", "PACKAGE", "status", "VALID"), Map.of("type", "PACKAGE BODY", "status", "INVALID")),
                new HashSet<>(schema.queryIsVaild("PK")));
        // With a null filter, only A, B and PK remain, sorted by name. BIN$ names, the trigger,
        // the other owner's table and the duplicate PK row are left out.
        assertEquals(List.of("A", "B", "PK"), schema.getAllObj(null).stream().map(m -> m.get("name")).toList());
        // An empty filter gives the same 3 rows as null.
        assertEquals(3, schema.getAllObj("").size());
        // The filter " 2 ", spaces included, cuts the list to 2 rows.
        assertEquals(2, schema.getAllObj(" 2 ").size());
    }

    @Test
    void recycleBinForDbaAndOtherUser() throws SQLException {
        // The SYS row in v$pwfile_users marks SYS as a DBA.
        run("v$pwfile_users values('SYS')", "dba_recyclebin values('BIN$1','ALL_T')", "user_recyclebin values('BIN$2','MY_T')");
        // SYS reads dba_recyclebin and SCOTT reads user_recyclebin, and each sees only its own
        // row.
        assertEquals(List.of(Map.of("object_name", "BIN$1", "original_name", "ALL_T")), schema.getRecycleBinObjs("SYS"));
        assertEquals(List.of(Map.of("object_name", "BIN$2", "original_name", "MY_T")), schema.getRecycleBinObjs("SCOTT"));
    }
}
