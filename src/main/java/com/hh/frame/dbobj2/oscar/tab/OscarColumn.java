/*
 * Builds, for one table, an ordered map from each column name to a column definition text read
 * from the info_schem.columns dictionary view. The constructor only stores the connection, schema
 * and table name, and getDefMap runs its query on every call, so each result reflects the
 * dictionary at that moment.
 */
package com.hh.frame.dbobj2.oscar.tab;

import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 神通表的列
 */
public class OscarColumn {
    private final Connection conn;
    private final String schema;
    private final String tabName;

    public OscarColumn(Connection conn, String schema, String tabName) {
        this.conn = conn;
        this.schema = schema;
        this.tabName = tabName;
    }

    /**
     * 列名到列定义，按列的顺序，如 NAME 为 varchar(10) default 'a' not null
     */
    public LinkedHashMap<String, String> getDefMap() throws SQLException {
        // Rows come back ordered by ordinal_position, and the LinkedHashMap keeps insertion order,
        // so the map iterates in column order.
        String sql = "select column_name, data_type, character_maximum_length, numeric_precision, numeric_scale, column_default, is_nullable " +
                "from info_schem.columns where table_schem = ? and table_name = ? order by ordinal_position";
        LinkedHashMap<String, String> defMap = new LinkedHashMap<>();
        for (Map<String, String> col : SqlQueryUtil.selectStrMapList(conn, sql, schema, tabName)) {
            StringBuilder define = new StringBuilder(col.get("data_type"));
            // A character length takes priority, so a varchar with length 10 gives "varchar(10)".
            // Otherwise numeric or decimal, matched in any case, gets precision and scale, so
            // numeric with 10 and 2 gives "numeric(10,2)". Any other type gets no size suffix.
            if (col.get("character_maximum_length") != null) {
                define.append("(").append(col.get("character_maximum_length")).append(")");
            } else if (col.get("data_type").matches("(?i)numeric|decimal") && col.get("numeric_precision") != null) {
                define.append("(").append(col.get("numeric_precision")).append(",").append(col.get("numeric_scale")).append(")");
            }
            if (col.get("column_default") != null) {
                define.append(" default ").append(col.get("column_default"));
            }
            // Only an is_nullable of "NO", in any case, adds not null. Null or any other value
            // leaves the column nullable.
            if ("NO".equalsIgnoreCase(col.get("is_nullable"))) {
                define.append(" not null");
            }
            defMap.put(col.get("column_name"), define.toString());
        }
        return defMap;
    }
}
