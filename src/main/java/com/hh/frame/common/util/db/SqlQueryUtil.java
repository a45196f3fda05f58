/*
 * Runs queries and turns the results into lists and maps of strings or objects. Every public
 * method goes through query, which uses a plain Statement when no parameters are given and a
 * PreparedStatement otherwise, then hands the open ResultSet to an RsReader callback; statement
 * and result set close when the callback returns. strRows is the shared reader for the string
 * forms, and selectStrMapList, selectOneStrMap, selectOneColumn, getCountSql, selectStrList and
 * selectLinesStrList are built from its rows.
 */
package com.hh.frame.common.util.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询工具。map 的 key 默认为小写的列标签；值用 getString 读取，null 仍为 null。
 * params 依次绑定到 sql 中的 ? 上，没有 params 时 sql 原样执行。
 */
public class SqlQueryUtil {

    /**
     * Reads what it needs from a result set while query still holds it open.
     */
    private interface RsReader<T> {
        T read(ResultSet rs) throws SQLException;
    }

    private static <T> T query(Connection conn, String sql, Object[] params, RsReader<T> reader) throws SQLException {
        // With no params the SQL text runs as is, so any ? left in it stays unbound.
        if (params.length == 0) {
            try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
                return reader.read(rs);
            }
        }
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                // JDBC parameter indexes start at 1.
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return reader.read(rs);
            }
        }
    }

    /**
     * header 为 true 时第 0 行是列标签；数据行最多 maxRow 行
     */
    private static List<List<String>> strRows(Connection conn, String sql, boolean header, int maxRow, Object... params) throws SQLException {
        return query(conn, sql, params, rs -> {
            List<List<String>> rows = new ArrayList<>();
            ResultSetMetaData md = rs.getMetaData();
            // The label row goes in before any data row, so it always sits at index 0.
            if (header) {
                List<String> labels = new ArrayList<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    labels.add(md.getColumnLabel(i));
                }
                rows.add(labels);
            }
            // n < maxRow is tested before rs.next(), so no further row is fetched once the limit
            // is reached; maxRow 0 gives only the header, if one was asked for.
            for (int n = 0; n < maxRow && rs.next(); n++) {
                List<String> row = new ArrayList<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    row.add(rs.getString(i));
                }
                rows.add(row);
            }
            return rows;
        });
    }

    public static List<Map<String, String>> selectStrMapList(Connection conn, String sql, Object... params) throws SQLException {
        return selectStrMapList(false, conn, sql, params);
    }

    /**
     * @param keepCase true 时 key 保持数据库返回的列标签，false 时转为小写
     */
    public static List<Map<String, String>> selectStrMapList(boolean keepCase, Connection conn, String sql, Object... params) throws SQLException {
        List<List<String>> rows = strRows(conn, sql, true, Integer.MAX_VALUE, params);
        // Row 0 is always the label row because strRows was asked for a header, so this works on
        // an empty result too.
        List<String> labels = rows.get(0);
        List<Map<String, String>> list = new ArrayList<>();
        for (List<String> row : rows.subList(1, rows.size())) {
            Map<String, String> map = new LinkedHashMap<>();
            for (int i = 0; i < labels.size(); i++) {
                // Labels are lowercased with the default locale; when two columns share a key, the
                // later value replaces the earlier one.
                map.put(keepCase ? labels.get(i) : labels.get(i).toLowerCase(), row.get(i));
            }
            list.add(map);
        }
        return list;
    }

    public static Map<String, String> selectOneStrMap(Connection conn, String sql, Object... params) throws SQLException {
        return selectOneStrMap(false, conn, sql, params);
    }

    /**
     * 第一行；没有数据时为空 map
     */
    public static Map<String, String> selectOneStrMap(boolean keepCase, Connection conn, String sql, Object... params) throws SQLException {
        List<Map<String, String>> list = selectStrMapList(keepCase, conn, sql, params);
        // A new empty map stands for no rows, so callers get null from get instead of an
        // exception.
        return list.isEmpty() ? new LinkedHashMap<>() : list.get(0);
    }

    /**
     * 每一行的第一列
     */
    public static List<String> selectOneColumn(Connection conn, String sql, Object... params) throws SQLException {
        List<String> list = new ArrayList<>();
        for (List<String> row : strRows(conn, sql, false, Integer.MAX_VALUE, params)) {
            // Only the first column is kept; any other columns are read and dropped.
            list.add(row.get(0));
        }
        return list;
    }

    /**
     * 查询结果的行数
     */
    public static int getCountSql(Connection conn, String sql, Object... params) throws SQLException {
        // Every row is read and converted to strings just to be counted; this is the number of
        // result rows, so for select count(*) the answer is 1.
        return strRows(conn, sql, false, Integer.MAX_VALUE, params).size();
    }

    public static boolean existData(Connection conn, String sql, Object... params) throws SQLException {
        // Only the first row is fetched; the result is true when there is one.
        return query(conn, sql, params, ResultSet::next);
    }

    /**
     * 第一行，值为 getObject 的结果；没有数据时为空 map
     */
    public static Map<String, Object> selectOne(Connection conn, String sql, Object... params) throws SQLException {
        return query(conn, sql, params, rs -> {
            Map<String, Object> map = new LinkedHashMap<>();
            if (rs.next()) {
                ResultSetMetaData md = rs.getMetaData();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    // Unlike the keepCase methods, the key here is always lowercased, and values
                    // keep their JDBC types.
                    map.put(md.getColumnLabel(i).toLowerCase(), rs.getObject(i));
                }
            }
            return map;
        });
    }

    /**
     * 第 0 行为列标签，其后为数据
     */
    public static List<List<String>> selectStrList(Connection conn, String sql, Object... params) throws SQLException {
        return strRows(conn, sql, true, Integer.MAX_VALUE, params);
    }

    /**
     * @param header true 时第 0 行为列标签
     * @param maxRow 最多读取的数据行数
     */
    public static List<List<String>> selectLinesStrList(boolean header, Connection conn, String sql, int maxRow) throws SQLException {
        // No parameters are passed, so this SQL always runs on a plain Statement.
        return strRows(conn, sql, header, maxRow);
    }
}
