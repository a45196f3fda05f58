/*
 * Checks OraTable's DDL and metadata for owner S on dictionary rows each test inserts; the
 * OraStandIn base rolls them back and supplies version 19.0.0.0.0. The DDL tests cover plain,
 * temporary, object, partitioned and nested tables, with and without storage clauses through the
 * constainStoreInfo field. Later tests cover sub-object names, indexes, constraints, statistics,
 * comments, columns, packages and existence. Where rows change mid-test, the check uses a new
 * OraTable from tab.
 */
package com.hh.frame.dbobj2.ora.tab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hh.frame.dbobj2.TabObjEnum;
import com.hh.frame.dbobj2.ora.OraStandIn;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** Dictionary rows of owner S. ALL_TAB_COLUMNS values: owner, table, column, id, type, type owner, length, precision, scale, nullable, default. */
class OraTableTest extends OraStandIn {

    private OraTable tab(String name) {
        // Every table is read under owner S.
        return new OraTable(conn, "S", name);
    }

    @Test
    void plainTableDdlWithAndWithoutTablespace() throws SQLException {
        run("all_tables values('S','T1','USERS','N',null)",
                "all_tab_columns values('S','T1','ID',1,'NUMBER',null,22,10,0,'N',null),('S','T1','N',2,'NUMBER',null,22,null,null,'Y',null),"
                        + "('S','T1','NAME',3,'VARCHAR2',null,20,null,null,'Y','''x'''),('S','T1','NN',4,'NVARCHAR2',null,20,null,null,'Y',null),"
                        + "('S','T1','F',5,'FLOAT',null,22,126,null,'Y',null),('S','T1','A',6,'ADDR_T','S',1,null,null,'Y',null)");
        OraTable t = tab("T1");
        // Precision 10 with scale 0 gives NUMBER(10,0), while neither gives bare NUMBER. NVARCHAR2
        // length 20 shows as 10. FLOAT at precision 126 takes no argument. A column whose type has
        // an owner shows the quoted type name, and a default follows after two spaces.
        String body = "create table \"T1\" ( \n\"ID\" NUMBER(10,0),\n\"N\" NUMBER,\n\"NAME\" VARCHAR2(20)  default 'x',\n"
                + "\"NN\" NVARCHAR2(10),\n\"F\" FLOAT,\n\"A\" \"ADDR_T\"\n)";
        // While constainStoreInfo is true, as on a new object, the tablespace USERS from
        // all_tables is appended after two spaces.
        assertEquals(body + "  tablespace USERS", t.getCreateSql());
        t.constainStoreInfo = false;
        assertEquals(body, t.getCreateSql());
    }

    @Test
    void ddlOfTemporaryAndObjectTables() throws SQLException {
        run("all_tables values('S','TMP',null,'Y','SYS$TRANSACTION'),('S','OT','USERS','N',null)",
                "all_tab_columns values('S','TMP','ID',1,'NUMBER',null,22,null,null,'Y',null)",
                "all_object_tables values('S','OT','ADDR_T')");
        // Temporary 'Y' gives GLOBAL TEMPORARY. Duration SYS$TRANSACTION maps to DELETE ROWS and,
        // after the update, SYS$SESSION maps to PRESERVE ROWS. There is no tablespace clause
        // because the tablespace is null.
        assertEquals("CREATE GLOBAL TEMPORARY TABLE \"TMP\" ( \n\"ID\" NUMBER\n) ON COMMIT DELETE ROWS", tab("TMP").getCreateSql());
        run("update all_tables set duration='SYS$SESSION' where table_name='TMP'");
        assertTrue(tab("TMP").getCreateSql().endsWith(") ON COMMIT PRESERVE ROWS"));
        // The all_object_tables row makes OT an object table, so there is no column list, only OF
        // and the type name.
        assertEquals("CREATE TABLE \"OT\" OF ADDR_T  tablespace USERS", tab("OT").getCreateSql());
    }

    @Test
    void ddlOfPartitionedAndNestedTables() throws SQLException {
        run("all_tables values('S','PT',null,'N',null),('S','NTT','USERS','N',null)",
                "all_tab_columns values('S','PT','ID',1,'NUMBER',null,22,null,null,'Y',null),('S','PT','R',2,'VARCHAR2',null,1,null,null,'Y',null),"
                        + "('S','NTT','ITEMS',1,'ITEM_LIST','S',16,null,null,'Y',null)",
                "all_part_tables values('S','PT','RANGE','LIST','100')",
                "all_part_key_columns values('S','PT','ID',1)",
                "all_subpart_key_columns values('S','PT','R',1)",
                "all_tab_partitions values('S','PT','P2',2,'MAXVALUE','USERS'),('S','PT','P1',1,'100','USERS')",
                "all_tab_subpartitions values('S','PT','P1','P1_B',2,'''B''',null),('S','PT','P1','P1_A',1,'''A''','USERS'),"
                        + "('S','PT','P2','P2_A',1,'DEFAULT','USERS')",
                "all_nested_tables values('S','NT_STORE','NTT','ITEMS')");
        OraTable pt = tab("PT");
        // Partitions print in position order, not insertion order: P1 before P2, and P1_A before
        // P1_B. The interval 100 follows the key. P1_B has no tablespace and so gets no clause.
        String ddl = "create table \"PT\" ( \n\"ID\" NUMBER,\n\"R\" VARCHAR2(1)\n) partition by RANGE(\"ID\") interval(100)\n subpartition by LIST(\"R\")\n(\n"
                + "partition \"P1\" values less than  (100) tablespace USERS\n(\nsubpartition \"P1_A\" values  ('A') tablespace USERS,\n"
                + "subpartition \"P1_B\" values  ('B')\n)\n,\npartition \"P2\" values less than  (MAXVALUE) tablespace USERS\n(\n"
                + "subpartition \"P2_A\" values  (DEFAULT) tablespace USERS\n)\n)";
        assertEquals(ddl, pt.getCreateSql());
        pt.constainStoreInfo = false;
        // With constainStoreInfo off, every tablespace clause goes, at partition and subpartition
        // level alike.
        assertEquals(ddl.replace(" tablespace USERS", ""), pt.getCreateSql());
        run("update all_part_tables set partitioning_type='LIST', \"INTERVAL\"=null where table_name='PT'");
        // For LIST, bounds print as values (...) without less than, and with the interval cleared
        // no interval clause appears.
        assertEquals(ddl.replace("RANGE", "LIST").replace(" interval(100)", "").replace("values less than ", "values "), tab("PT").getCreateSql());
        // The nested table column adds NESTED TABLE ... STORE AS, naming the storage table from
        // all_nested_tables, before the tablespace.
        assertEquals("create table \"NTT\" ( \n\"ITEMS\" \"ITEM_LIST\"\n)NESTED TABLE \"ITEMS\" STORE AS \"NT_STORE\"  tablespace USERS",
                tab("NTT").getCreateSql());
    }

    @Test
    void subObjectsIndexesAndConstraints() throws SQLException {
        run("all_tab_columns values('S','T2','ID',1,'NUMBER',null,22,null,null,'N',null),('S','T2','A',2,'NUMBER',null,22,null,null,'Y',null),"
                        + "('S','T2','B',3,'CLOB',null,4000,null,null,'Y','0')",
                "all_constraints values('S','T2_PK','P','T2',null,null,'NOT DEFERRABLE',null),('S','T2_CK','C','T2',null,null,null,'A>0'),"
                        + "('S','T2_FK','R','T2','S','X_PK',null,null),('S','T2_UK','U','T2',null,null,null,null)",
                "all_cons_columns values('S','T2_UK','T2','A'),('S','T2_UK','T2','B')",
                "all_indexes values('S','T2_PK','NORMAL','S','T2','UNIQUE'),('S','T2_IX','NORMAL','S','T2','NONUNIQUE'),"
                        + "('S','SYS_IL1','LOB','S','T2','UNIQUE')",
                "all_ind_columns values('S','T2_PK','T2','ID',1),('S','T2_IX','T2','A',1),('S','T2_IX','T2','B',2),('S','SYS_IL1','T2','B',1),"
                        + "('X','T2_IX','T2','Z',1)");
        OraTable t = tab("T2");
        // INDEX names leave out the primary key index T2_PK and the LOB index SYS_IL1. The T2_IX
        // row of owner X has no effect.
        assertEquals(Set.of("T2_IX"), t.getSubObjNames(TabObjEnum.INDEX));
        // Columns come in column_id order, hence the list comparison.
        assertEquals(List.of("ID", "A", "B"), new ArrayList<>(t.getSubObjNames(TabObjEnum.COLUMN)));
        assertEquals(Set.of("T2_CK"), t.getSubObjNames(TabObjEnum.CK));
        assertEquals(Set.of("T2_FK"), t.getSubObjNames(TabObjEnum.FK));
        assertEquals(Set.of("T2_PK"), t.getSubObjNames(TabObjEnum.PK));
        assertEquals(Set.of("T2_UK"), t.getSubObjNames(TabObjEnum.UK));
        // getSubObjTypes returns every TabObjEnum constant.
        assertEquals(Set.of(TabObjEnum.values()), t.getSubObjTypes());

        List<Map<String, String>> indexes = t.getAllIndex();
        // Unlike the INDEX names, getAllIndex keeps all three indexes, including the PK and LOB
        // ones. It joins an index's columns in position order, so T2_IX shows A,B.
        assertEquals(3, indexes.size());
        assertTrue(indexes.stream().anyMatch(m -> m.get("index_name").equals("T2_IX") && m.get("type").equals("NONUNIQUE")
                && m.get("column_name").equals("A,B")));
        run("update product_component_version set version='10.2.0.5.0'");
        // After the version row drops to 10.2.0.5.0, a new OraTable must give the same rows, so
        // the two version paths agree.
        assertEquals(indexes, tab("T2").getAllIndex());
        List<Map<String, String>> cons = t.getAllConstraint();
        assertEquals(4, cons.size());
        // There are four constraints, one per type. The check constraint's deferrable value is
        // null because its row gives none.
        assertTrue(cons.stream().anyMatch(m -> m.get("constraint_name").equals("T2_CK") && m.get("type").equals("C")
                && m.get("condition").equals("A>0") && m.get("deferrable") == null));
    }

    @Test
    void statsCommentColumnsPackagesAndExistence() throws SQLException {
        run("all_tables values('S','T3','USERS','N',null)",
                "dba_segments values('X','T3','TABLE',1),('S','T3','TABLE',65536)",
                "all_tab_comments values('S','T3','people')",
                "all_objects(owner,object_name,object_type) values('S','T3','TABLE')",
                "all_tab_columns values('S','T3','ID',1,'NUMBER',null,22,null,null,'N',null),('S','T3','NAME',2,'VARCHAR2',null,9,null,null,'Y','''?''')",
                "all_col_comments values('S','T3','NAME','full name')",
                "dba_objects(owner,object_name,object_type,object_id) values('S','PKG','PACKAGE',7)");
        OraTable t = tab("T3");
        // Only owner S's segment counts, so BYTES is 65536, not the X row's 1. TAB_SPACE comes
        // from all_tables.
        assertEquals(Map.of("BYTES", "65536", "TAB_SPACE", "USERS"), t.getStat());
        assertEquals("people", t.getComment());
        // T3 has a row in all_objects and T4 has none.
        assertTrue(t.exist());
        assertFalse(tab("T4").exist());
        List<Map<String, String>> cols = t.getAllColumn();
        assertEquals(2, cols.size());
        // ID has no comment row, so its comment is null. NAME's default comes back as stored, '?'
        // with its quotes.
        assertTrue(cols.stream().anyMatch(m -> m.get("column_name").equals("ID") && m.get("comment") == null && m.get("is_null_value").equals("N")));
        assertTrue(cols.stream().anyMatch(m -> m.get("column_name").equals("NAME") && m.get("comment").equals("full name")
                && m.get("default_value").equals("'?'")));
        // Each package row yields its object id and name, here 7 and PKG from dba_objects.
        assertEquals(List.of("7 PKG"), t.getAllPackage().stream().map(m -> m.get("id") + " " + m.get("package_name")).toList());
    }
}
