/*
 * Reads one DB2 table's indexes, constraints and columns from the SYSCAT catalog views, each as a
 * list of row maps keyed by the lowercased aliases in the query. schema and tabName are bound as
 * parameters, so they must match the catalog spelling, case included.
 */
package com.hh.frame.dbobj2.db2;

import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * DB2 表（视图）的列、索引和约束，读自 SYSCAT
 */
public class Db2Table {
    private final Connection conn;
    private final String schema;
    private final String tabName;

    public Db2Table(Connection conn, String schema, String tabName) {
        this.conn = conn;
        this.schema = schema;
        this.tabName = tabName;
    }

    /**
     * column_name 为 SYSCAT.INDEXES.COLNAMES，如 +A+B
     */
    public List<Map<String, String>> getAllIndex() throws SQLException {
        String sql = "select indname as index_name, colnames as column_name from SYSCAT.INDEXES where tabschema = ? and tabname = ? order by indname";
        return SqlQueryUtil.selectStrMapList(conn, sql, schema, tabName);
    }

    /**
     * 该类型的约束；外键为 SYSCAT.TABCONST 中 type 为 F 的约束
     */
    public List<Map<String, String>> getAllConstraint(TreeMrType type) throws SQLException {
        String sql = "select constname as constraint_name, type from SYSCAT.TABCONST where tabschema = ? and tabname = ? and type = ? order by constname";
        // FOREIGN_KEY is bound as F, the same DB2 code that TabObjEnum gives for foreign keys.
        return SqlQueryUtil.selectStrMapList(conn, sql, schema, tabName, type == TreeMrType.FOREIGN_KEY ? "F" : null);
    }

    public List<Map<String, String>> getAllColumn() throws SQLException {
        // Columns are ordered by colno, their position in the table; nulls holds Y or N, and
        // default holds the default value as text.
        String sql = "select colname as column_name, typename as column_type, length, scale, default as default_value, " +
                "nulls as is_null_value, remarks as comment from SYSCAT.COLUMNS where tabschema = ? and tabname = ? order by colno";
        return SqlQueryUtil.selectStrMapList(conn, sql, schema, tabName);
    }
}
