/*
 * Exercises the MySQL object classes against a MariaDB database hht_my that setUp rebuilds once.
 * It holds two tables linked by a foreign key, a view, a function, a procedure, a trigger and an
 * event. All tests share the static connection conn and read this content. session() opens a
 * transaction and rolls it back, and sessionObj() only replaces the view with its own DDL, so
 * neither changes what the others see. col collects one key across rows, and ddl fetches a create
 * statement and rejects any DEFINER clause.
 */
package com.hh.frame.dbobj2.mysql;

import static com.hh.frame.dbobj2.mysql.MysqlSessionEnum.*;
import static org.junit.jupiter.api.Assertions.*;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.ConnUtil;
import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.test.FrameTestUtil;

import java.sql.Connection;
import java.util.*;
import java.util.stream.Collectors;

import org.junit.jupiter.api.*;

/** MysqlDatabase, MysqlSchema, MysqlSession and MysqlSessionObj on MariaDB, over the objects made in schema hht_my. */
class MysqlTest {
    static final String S = "hht_my";
    static Connection conn;

    @BeforeAll
    static void setUp() throws Exception {
        conn = ConnUtil.getConn(FrameTestUtil.getJdbcBean(DBTypeEnum.mysql));
        // The statements run one at a time, in this order. The drop clears any earlier run, USE
        // makes every later unqualified name land in hht_my, and the trigger needs emp to exist
        // before it.
        for (String sql : new String[]{"DROP DATABASE IF EXISTS " + S,
                "CREATE DATABASE " + S + " CHARACTER SET utf8mb4 COLLATE utf8mb4_bin", "USE " + S,
                "CREATE TABLE dept(id INT PRIMARY KEY, name VARCHAR(20)) COMMENT 'departments'",
                "CREATE TABLE emp(id INT PRIMARY KEY, dept_id INT, CONSTRAINT fk_my FOREIGN KEY (dept_id) REFERENCES dept(id))",
                "CREATE VIEW v_emp AS SELECT id, dept_id FROM emp",
                "CREATE FUNCTION f_add(a INT) RETURNS INT RETURN a + 1",
                "CREATE PROCEDURE p_cnt(OUT n INT) SELECT COUNT(*) INTO n FROM emp",
                "CREATE TRIGGER tr_emp BEFORE INSERT ON emp FOR EACH ROW SET NEW.dept_id = IFNULL(NEW.dept_id, 1)",
                "CREATE EVENT ev_clean ON SCHEDULE EVERY 1 DAY DO DELETE FROM emp WHERE id < 0"}) {
            SqlExeUtil.execute(conn, sql);
        }
    }

    @AfterAll
    static void tearDown() {
        ConnUtil.close(conn);
    }

    static Set<String> col(List<Map<String, String>> rows, String key) {
        // Returns a set, so row order and duplicate values don't matter.
        return rows.stream().map(r -> r.get(key)).collect(Collectors.toSet());
    }

    @Test
    void database() throws Exception {
        MysqlDatabase db = new MysqlDatabase(conn);
        // The expected map is exactly the name, charset and collation given at CREATE DATABASE.
        // getAllSchema must contain it among all databases' rows.
        Map<String, String> prop = Map.of("database_name", S, "default_character", "utf8mb4", "sort_type", "utf8mb4_bin");
        assertTrue(db.getAllSchema().contains(prop));
        assertEquals(prop, db.getProp(S));
        // An unknown database gives an empty map, not null or an exception.
        assertTrue(db.getProp("hht_none").isEmpty());
        assertEquals("CREATE DATABASE `hht_my` /*!40100 DEFAULT CHARACTER SET utf8mb4 COLLATE utf8mb4_bin */", db.getCreateSql(S));
    }

    @Test
    void schema() throws Exception {
        MysqlSchema sch = new MysqlSchema(conn, S);
        List<Map<String, String>> tabs = sch.getAllTable();
        assertEquals(Set.of("dept", "emp"), col(tabs, "table_name"));
        assertTrue(tabs.stream().anyMatch(r -> "departments".equals(r.get("table_comment"))));
        // Only the routine of type FUNCTION comes back, and procedure p_cnt is absent. The single
        // row is reduced to name mapped to type.
        assertEquals(List.of(Map.of("f_add", "FUNCTION")), sch.getAllFunction().stream().map(r -> Map.of(r.get("name"), r.get("type"))).toList());
        assertEquals(Set.of("p_cnt"), col(sch.getAllProcedure(), "name"));
        List<Map<String, String>> views = sch.getAllView();
        assertEquals(Set.of("v_emp"), col(views, "view_name"));
        // The server stores the view text rewritten with qualified, backquoted names.
        assertTrue(views.get(0).get("view_definition").contains("`hht_my`.`emp`"));
    }

    @Test
    void session() throws Exception {
        MysqlSession s = new MysqlSession(conn, S);
        Map<String, String> stat = s.getStat();
        // The keys come in a set insertion order: six object counts, then the space used.
        assertEquals(List.of("表格", "视图", "函数", "存储过程", "触发器", "定时任务", "数据库占用空间"), new ArrayList<>(stat.keySet()));
        // The first six values follow setUp: 2 tables and 1 of each other kind.
        assertEquals(List.of("2", "1", "1", "1", "1", "1"), new ArrayList<>(stat.values()).subList(0, 6));
        // The size is formatted in MB with two decimals, for example 0.06 MB.
        assertTrue(stat.get("数据库占用空间").matches("\\d+\\.\\d\\d MB"));
        assertEquals(Set.of("dept", "emp"), s.getSubObjNames(table));
        assertEquals(Set.of("v_emp"), s.getSubObjNames(view));
        assertEquals(Set.of("f_add"), s.getSubObjNames(function));
        assertEquals(Set.of("p_cnt"), s.getSubObjNames(procedure));
        assertEquals(Set.of("tr_emp"), s.getSubObjNames(trigger));
        assertEquals(Set.of("ev_clean"), s.getSubObjNames(job));
        // values() here is MysqlSessionEnum's, so getSubObjTypes yields every constant in
        // declaration order.
        assertEquals(List.of(values()), new ArrayList<>(s.getSubObjTypes()));
        // MariaDB's information_schema.FILES is empty
        assertEquals(Set.of(), s.getSubObjNames(tab_space));
        // getSessionId returns, as a string, the CONNECTION_ID of conn itself.
        assertEquals(SqlQueryUtil.selectOneColumn(conn, "SELECT CONNECTION_ID()").get(0), s.getSessionId());
        // With autocommit on, no work is pending and hasCommit is false. It turns true while the
        // uncommitted insert below is open.
        assertFalse(s.hasCommit());
        conn.setAutoCommit(false);
        try {
            SqlExeUtil.execute(conn, "INSERT INTO dept VALUES (9, 'open')");
            Thread.sleep(200); // InnoDB refreshes innodb_trx at most every 0.1 s
            assertTrue(s.hasCommit());
        } finally {
            // The rollback discards row 9 so dept keeps its 2 rows for other tests, and autocommit
            // is restored on the shared conn.
            conn.rollback();
            conn.setAutoCommit(true);
        }
        // a schema without tables: no size
        assertNull(new MysqlSession(conn, "hht_none").getStat().get("数据库占用空间"));
    }

    static String ddl(MysqlSessionEnum type, String name) throws Exception {
        String sql = new MysqlSessionObj(conn, S, type, name).getCreateSql();
        // The second argument makes a failure print the whole statement.
        assertFalse(sql.contains("DEFINER="), sql);
        return sql;
    }

    @Test
    void sessionObj() throws Exception {
        // exist checks the name under the given type: emp is a table and v_emp is not. For the
        // view type, exist gives null rather than true or false.
        assertTrue(new MysqlSessionObj(conn, S, table, "emp").exist());
        assertFalse(new MysqlSessionObj(conn, S, table, "v_emp").exist());
        assertNull(new MysqlSessionObj(conn, S, view, "v_emp").exist());
        assertTrue(ddl(table, "emp").contains("CONSTRAINT `fk_my` FOREIGN KEY (`dept_id`) REFERENCES `dept` (`id`)"));
        String v = ddl(view, "v_emp");
        // The view DDL uses CREATE OR REPLACE, so executing it right after against the live schema
        // replaces v_emp instead of failing.
        assertTrue(v.startsWith("CREATE OR REPLACE ALGORITHM=UNDEFINED SQL SECURITY DEFINER VIEW `v_emp` AS select"), v);
        SqlExeUtil.execute(conn, v);
        assertTrue(ddl(function, "f_add").startsWith("CREATE FUNCTION `f_add`(a INT) RETURNS int"));
        assertTrue(ddl(procedure, "p_cnt").startsWith("CREATE PROCEDURE `p_cnt`(OUT n INT)\nSELECT COUNT(*)"));
        assertTrue(ddl(trigger, "tr_emp").startsWith("CREATE TRIGGER tr_emp BEFORE INSERT ON emp"));
        assertTrue(ddl(job, "ev_clean").startsWith("CREATE EVENT `ev_clean` ON SCHEDULE EVERY 1 DAY"));
        // tab_space has no create statement, so getCreateSql returns null.
        assertNull(new MysqlSessionObj(conn, S, tab_space, "x").getCreateSql());

        assertEquals("FUNCTION", new MysqlSessionObj(conn, S, function, "f_add").getProp().get("type"));
        assertEquals(S, new MysqlSessionObj(conn, S, procedure, "p_cnt").getProp().get("db"));
        Map<String, String> vp = new MysqlSessionObj(conn, S, view, "v_emp").getProp();
        assertEquals(List.of(S, "v_emp", "YES"), List.of(vp.get("schema_name"), vp.get("view_name"), vp.get("is_updatable")));
        Map<String, String> tp = new MysqlSessionObj(conn, S, table, "dept").getProp();
        assertEquals(List.of("InnoDB", "departments"), List.of(tp.get("engine"), tp.get("table_comment")));
        // Triggers have no property query, so getProp throws IllegalStateException for them.
        assertThrows(IllegalStateException.class, () -> new MysqlSessionObj(conn, S, trigger, "tr_emp").getProp());
    }
}
