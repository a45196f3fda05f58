/*
 * Checks the sqlserver branch of getByRefInfoMap for schema RF_A. The tables and foreign keys are
 * created with DDL, and the sys.schemas, sys.objects and sys.sysobjects rows that describe them
 * are inserted by hand with fixed ids. refs formats each row as "constraint schema.table
 * referenced-table" and sorts the rows, so the assertions compare ordered lists.
 */
package com.hh.frame.dbobj2.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.ConnUtil;
import com.hh.frame.test.FrameTestUtil;

/**
 * RefenerceUtil's sqlserver branch on the stand-in. H2's own INFORMATION_SCHEMA can't take rows, so the
 * tables and keys are made in H2 and the matching sys rows are inserted.
 */
class RefenerceUtilSqlserverTest {

    static List<String> refs(Connection conn, List<String> tables, boolean exclude) throws Exception {
        return RefenerceUtil.getByRefInfoMap(conn, "RF_A", tables, exclude).stream().map(m -> m.get("constraint_name") + " "
                + m.get("table_schema") + "." + m.get("table_name") + " " + m.get("ref_table_name")).sorted().toList();
    }

    @Test
    void findsKeysThatPointAtTheTables() throws Exception {
        try (Connection conn = ConnUtil.getConn(FrameTestUtil.getJdbcBean(DBTypeEnum.sqlserver));
             Statement st = conn.createStatement()) {
            // The fixed ids chain the catalog rows together: schemas 911 and 912 own objects 9111
            // (EMP) and 9121 (JOB) through schema_id. Each sysobjects row with xtype 'F' names a
            // key, and its parent_obj is the referencing table. The deletes on these ids come
            // before the inserts, so a rerun does not duplicate rows.
            for (String sql : new String[]{"DROP SCHEMA IF EXISTS RF_B CASCADE", "DROP SCHEMA IF EXISTS RF_A CASCADE",
                    "CREATE SCHEMA RF_A", "CREATE SCHEMA RF_B",
                    "CREATE TABLE RF_A.DEP (ID INT CONSTRAINT PK_RF PRIMARY KEY)",
                    "CREATE TABLE RF_A.EMP (DEP_ID INT, CONSTRAINT FK_RF_EMP FOREIGN KEY (DEP_ID) REFERENCES RF_A.DEP)",
                    "CREATE TABLE RF_B.JOB (DEP_ID INT, CONSTRAINT FK_RF_JOB FOREIGN KEY (DEP_ID) REFERENCES RF_A.DEP)",
                    "DELETE FROM sys.schemas WHERE schema_id IN (911, 912)",
                    "DELETE FROM sys.objects WHERE schema_id IN (911, 912)",
                    "DELETE FROM sys.sysobjects WHERE parent_obj IN (9111, 9121)",
                    "INSERT INTO sys.schemas VALUES ('RF_A', 911), ('RF_B', 912)",
                    "INSERT INTO sys.objects VALUES ('EMP', 9111, 911), ('JOB', 9121, 912)",
                    "INSERT INTO sys.sysobjects (name, xtype, parent_obj) VALUES ('FK_RF_EMP', 'F', 9111), ('FK_RF_JOB', 'F', 9121)"}) {
                st.execute(sql);
            }
            // With only DEP listed and no exclude, both keys are returned, including FK_RF_JOB
            // whose table lies in RF_B.
            assertEquals(List.of("FK_RF_EMP RF_A.EMP DEP", "FK_RF_JOB RF_B.JOB DEP"), refs(conn, List.of("DEP"), false));
            // exclude drops the key between listed tables of the schema, and keeps the one from another schema
            assertEquals(List.of("FK_RF_JOB RF_B.JOB DEP"), refs(conn, List.of("DEP", "EMP"), true));
        }
    }
}
