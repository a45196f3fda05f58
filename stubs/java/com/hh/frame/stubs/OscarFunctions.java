package com.hh.frame.stubs;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN, for tests only: the Oscar functions that the library's Oscar queries call and H2 lacks,
 * bound as H2 aliases in stubs/oscar.sql. They read the stand-in's catalog tables; they are not Oscar's.
 */
public class OscarFunctions {
    private static final Pattern NAME_PART = Pattern.compile("\"((?:[^\"]|\"\")*)\"|([^.\"]+)");

    /**
     * obj_description(oid, catalog): the comment stored in sys_description for oid, or null. The stand-in
     * keeps table comments only, so the catalog name is not looked at.
     */
    public static String objDescription(Connection conn, Long oid, String catalog) throws SQLException {
        List<String> rows = query(conn, "select description from sys_description where objoid = ?", oid);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * sys_relation_size('schema.table'), parts double-quoted or bare: 0, as the stand-in holds no storage;
     * an error when sys_class has no such relation.
     */
    public static long relationSize(Connection conn, String name) throws SQLException {
        List<String> parts = new ArrayList<>();
        Matcher m = NAME_PART.matcher(name);
        while (m.find()) {
            parts.add(m.group(1) != null ? m.group(1).replace("\"\"", "\"") : m.group(2));
        }
        if (parts.size() != 2 || query(conn, "select c.oid from sys_class c join sys_namespace n on c.relnamespace = n.oid "
                + "where n.nspname = ? and c.relname = ?", parts.get(0), parts.get(1)).isEmpty()) {
            throw new SQLException("relation " + name + " does not exist");
        }
        return 0;
    }

    private static List<String> query(Connection conn, String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            List<String> rows = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    rows.add(rs.getString(1));
                }
            }
            return rows;
        }
    }
}
