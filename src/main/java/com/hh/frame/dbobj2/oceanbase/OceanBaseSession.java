/*
 * Presents an OceanBase connection as a schema browser that works in either of the database's two
 * compatibility modes. The constructor asks DriverUtil for the mode once, then keeps both a flag
 * and an inner session: an OraSession in Oracle mode or a MysqlSession otherwise. In Oracle mode,
 * name listings query the Oracle-style dictionary views directly or through OraSchema. In MySQL
 * mode, tables and views go to the inner session and synonyms are read from OceanBase's internal
 * tables. Session id and commit state always come from the inner session.
 */
package com.hh.frame.dbobj2.oceanbase;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.DriverUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj2.base.AbsSession;
import com.hh.frame.dbobj2.mysql.MysqlSession;
import com.hh.frame.dbobj2.ora.OraSchema;
import com.hh.frame.dbobj2.ora.OraSession;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.EnumUtils;

public class OceanBaseSession extends AbsSession {
    /**
     * Set once in the constructor; it decides every later branch between Oracle-style SQL and the
     * MySQL-mode path.
     */
    private boolean isOracle=false;
    /**
     * The mode-specific delegate, built on the same connection and schema and never null once the
     * constructor returns.
     */
    private AbsSession session;
    public OceanBaseSession(Connection conn, String schema) {
        super(conn, schema);

        try {
            isOracle = DriverUtil.getOceanBaseMode(conn)== DBTypeEnum.oracle;
            if(isOracle){
                session = new OraSession(conn,schema);
            }else {
                session = new MysqlSession(conn,schema);

            }
        } catch (SQLException e) {
            // A failed mode lookup aborts construction with an unchecked exception, so no session
            // with a null delegate is ever returned.
            throw new RuntimeException(e);
        }
    }
    @Override
    public Map<String, String> getStat() throws SQLException {
        // LinkedHashMap keeps the labels in insertion order for display. Each count runs its own
        // query, so three queries run in MySQL mode and four in Oracle mode.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("表格", getSubObjNames(OceanBaseSessionEnum.table).size() + "");
        map.put("视图", getSubObjNames(OceanBaseSessionEnum.view).size() + "");
        map.put("同义词", getSubObjNames(OceanBaseSessionEnum.synonym).size() + "");
        if(isOracle) {
            map.put("序列", getSubObjNames(OceanBaseSessionEnum.sequence).size() + "");
        }
        return map;
    }

    @Override
    public LinkedHashSet<String> getSubObjNames(Enum<?> subObjType) throws SQLException {
        if(subObjType==OceanBaseSessionEnum.table){
            return getTableNames(schema);
        }
        if(subObjType==OceanBaseSessionEnum.view){
            return getViewNames(schema);
        }
        // Every other type goes through a name lookup in OceanBaseSessionEnum.
        return getObjectSubObjNames( schema, subObjType);
    }

    @Override
    public Set<Enum<?>> getSubObjTypes() throws SQLException {
        // getEnumList returns the constants in declaration order, and the LinkedHashSet keeps that
        // order.
        List<OceanBaseSessionEnum> sessionEnums = EnumUtils.getEnumList(OceanBaseSessionEnum.class);
        return new LinkedHashSet<Enum<?>>(sessionEnums);
    }

    private  LinkedHashSet<String> getTableNames(String schema) throws SQLException {
        if(isOracle) {
            String sql = "SELECT SYS.ALL_ALL_TABLES.TABLE_NAME as table_name, \n" +
                    "            SYS.ALL_ALL_TABLES.OWNER as owner, \n" +
                    "            SYS.ALL_ALL_TABLES.TABLESPACE_NAME as table_space, \n" +
                    "            SYS.ALL_TAB_COMMENTS.COMMENTS \n" +
                    "            FROM SYS.ALL_ALL_TABLES ,\n" +
                    "                 SYS.ALL_TAB_COMMENTS \n" +
                    "            WHERE SYS.ALL_ALL_TABLES.IOT_NAME IS NULL\n" +
                    "              AND SYS.ALL_ALL_TABLES.NESTED = 'NO'\n" +
                    "              AND SYS.ALL_TAB_COMMENTS.OWNER(+) = SYS.ALL_ALL_TABLES.OWNER\n" +
                    "              AND SYS.ALL_TAB_COMMENTS.TABLE_NAME(+) = SYS.ALL_ALL_TABLES.TABLE_NAME\n" +
                    "              AND SYS.ALL_ALL_TABLES.OWNER = ?\n" +
                    "            ORDER BY SYS.ALL_ALL_TABLES.TABLE_NAME ";
            // Only the first selected column, the table name, is kept. The (+) outer joins keep
            // tables that have no comment row, IOT_NAME IS NULL and NESTED = 'NO' drop overflow
            // and nested tables, and the schema is bound as the single ? parameter.
            return new LinkedHashSet<>(selectOneColumn(sql, schema));
        }else{
            return session.getSubObjNames(OceanBaseSessionEnum.table);
        }
    }
    private  LinkedHashSet<String> getViewNames(String schema) throws SQLException {
        if(isOracle){
            // View names come from OraSchema's view query, already ordered by owner and view name.
            OraSchema oraSchema = new OraSchema(conn, schema);
            return new LinkedHashSet<>(oraSchema.getAllViewName());
        }else {
            return session.getSubObjNames(OceanBaseSessionEnum.view);
        }

    }
    private  LinkedHashSet<String> getObjectSubObjNames(String schema, Enum<?> subObjType) throws SQLException {
        // valueOf throws IllegalArgumentException when the given enum's name is not also an
        // OceanBaseSessionEnum constant.
        OceanBaseSessionEnum sessionEnum = OceanBaseSessionEnum.valueOf(subObjType.name());
        String sql;
        if(isOracle) {
            // The object type literal from getDbType is written into the SQL text, while the owner
            // is bound as a parameter.
            sql = "select object_name from " + " all_objects where  owner=? " +
                    String.format(" and object_type='%s'", sessionEnum.getDbType());
            return new LinkedHashSet<>(selectOneColumn(sql, schema));
        }else  if (sessionEnum==OceanBaseSessionEnum.synonym){
            // Joins synonyms to their database by id so the schema can be matched by database
            // name.
            sql = "select\n" +
                    "  s.synonym_name\n" +
                    "from\n" +
                    "  oceanbase.__all_synonym s,\n" +
                    "  oceanbase.__all_database d\n" +
                    "  where\n" +
                    "  s.database_id = d.database_id\n" +
                    "  and d.database_name = ?";
            return new LinkedHashSet<>(selectOneColumn(sql, schema));
        }else {
            // In MySQL mode, every type reaching here other than synonym yields an empty set.
            return new LinkedHashSet<>();
        }
    }
    /**
     * Binds each parameter as a string at positions 1, 2, ... in argument order, then collects
     * column 1 of every row, adding null for SQL NULL. Try-with-resources closes the result set
     * and the statement even when the query fails.
     */
    private List<String> selectOneColumn(String sql, String... params) throws SQLException {
        List<String> list = new ArrayList<>();
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setString(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    list.add(rs.getString(1));
                }
            }
        }
        return list;
    }

    @Override
    public String getSessionId() throws SQLException {
        return session.getSessionId();
    }

    @Override
    public Boolean hasCommit() throws SQLException {
        return session.hasCommit();
    }
}
