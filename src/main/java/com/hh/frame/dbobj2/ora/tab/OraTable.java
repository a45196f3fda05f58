/*
 * Reads an Oracle table's metadata from the data-dictionary views over the inherited connection
 * and turns it into sets, maps and a CREATE TABLE statement. Each query is built by formatting the
 * inherited schema and table name into SQL text, with single quotes doubled by esc, and is run
 * through SqlQueryUtil. getCreateSql combines getTabInfo, the inherited object-type and partition
 * lookups and the column definitions from OraColum, and picks an object-table, temporary-table or
 * ordinary form. getSubObjNames sends each TabObjEnum value to a name query, and getIndexNameSet
 * reuses the constraint query to drop indexes that share a name with a constraint. This class
 * declares no fields of its own, so each call queries the dictionary again.
 */
package com.hh.frame.dbobj2.ora.tab;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.common.util.db.SqlStrUtil;
import com.hh.frame.dbobj2.TabObjEnum;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;

public class OraTable extends AbsOraTable {

    /**
     * Only passes the connection, schema and table name to the parent; no query runs until a
     * method is called.
     */
    public OraTable(Connection conn, String schema, String tabName) {
        super(conn, schema, tabName);
    }


    /**
     * 表统计信息
     *
     * @return 表占用字节数和表空间名称
     * @throws SQLException
     */
    @Override
    public Map<String, String> getStat() throws SQLException {
        // The LinkedHashMap keeps BYTES before TAB_SPACE; either value is null when its query
        // finds no row.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("BYTES", getBytes(schema));
        map.put("TAB_SPACE", getTabSpace(schema));
        return map;
    }


    /**
     * 根据子对象类型获取子对象名称
     *
     * @param subObjType TabObjEnum.INDEX 等
     */
    @Override
    public LinkedHashSet<String> getSubObjNames(Enum<?> subObjType) throws SQLException {
        // Each constraint kind maps to Oracle's CONSTRAINT_TYPE code: C for check, R for foreign
        // key, P for primary key. Unique keys use their own query instead.
        if (subObjType == TabObjEnum.INDEX) {
            return getIndexNameSet(schema);
        } else if (subObjType == TabObjEnum.COLUMN) {
            return getColumnNameList();
        } else if (subObjType == TabObjEnum.CK) {
            return getConsNameSetByType(schema, "C");
        } else if (subObjType == TabObjEnum.FK) {
            return getConsNameSetByType(schema, "R");
        } else if (subObjType == TabObjEnum.PK) {
            return getConsNameSetByType(schema, "P");
        } else if (subObjType == TabObjEnum.UK) {
            return getUkNameSet(schema);
        }
        // Any other value, including a constant from another enum, yields null rather than an
        // empty set, so callers must check for null.
        return null;
    }

    /**
     * 获取子对象类型
     */
    @Override
    public Set<Enum<?>> getSubObjTypes() {
        // EnumUtils returns the constants in declaration order, and the LinkedHashSet keeps that
        // order.
        List<TabObjEnum> oraTabEnums = EnumUtils.getEnumList(TabObjEnum.class);
        Set<Enum<?>> enums = new LinkedHashSet<>();
        for (Enum<?> e : oraTabEnums) {
            enums.add(e);
        }
        return enums;
    }


    /**
     * 获取创建表的sql语句
     *
     * @throws SQLException
     */
    @Override
    public String getCreateSql() throws SQLException {
        String createSql = "";
        // The all_tables row is read first because both the temporary-table branch and the
        // tablespace suffix at the end depend on it.
        Map<String, String> tableInfo = getTabInfo(schema, qConTabName);
        Map<String, String> tableNormalMap = getTableNormalMap(schema);
        // A non-empty map marks an object table, whose DDL is only the quoted name and its
        // table_type, as in CREATE TABLE "T" OF followed by that type; no columns are listed.
        if (tableNormalMap != null && tableNormalMap.size() != 0) {
            String format = "CREATE TABLE %s OF " + tableNormalMap.get("table_type");
            createSql = String.format(format, "\"" + tabName + "\"");
        } else {
            // Column names and their definition text come from OraColum, and the map's iteration
            // order becomes the column order in the DDL.
            OraColum oc = new OraColum(conn, schema, tabName);
            LinkedHashMap<String, String> definedMap = oc.getDefMap();

            String temporary = tableInfo.get("temporary");
            // all_tables.temporary is Y for a global temporary table, and its duration decides the
            // ON COMMIT clause.
            if ("Y".equals(temporary)) { //临时表
                String duration = tableInfo.get("duration");
                createSql = getTmpTabCreateSql(definedMap, tabName, duration);
            } else { //普通表/嵌套表/分区表/index-organized表
                // The nested-table or partition clause is appended directly after the closing
                // parenthesis of the column list.
                createSql = getTabCreateSql(definedMap, tabName) + getNestedTableOrPartitionInfo(schema, qConTabName);
            }

        }
        /*
         * 存储信息拼接
         */
        if (!constainStoreInfo) {
            // When store info is not wanted, no tablespace is added, whichever branch built the
            // DDL.
            return createSql;
        }

        if (tableInfo.get("tablespace_name") == null) {
            return createSql;
        }
        // With the leading space the suffix holds two spaces before the keyword, e.g. "
        // tablespace USERS" after the closing parenthesis.
        StringBuffer otherInfo = new StringBuffer(" ");
        otherInfo.append(" tablespace ").append(tableInfo.get("tablespace_name"));

        return createSql + otherInfo.toString();
    }


    /*
     * 拼接建表sql首部
     */
    public String getTabCreateSql(LinkedHashMap<String, String> definedMap, String tableName) {
        StringBuffer sb = new StringBuffer();
        // Example: definedMap {ID=NUMBER, NAME=VARCHAR2(10)} and name T give create table "T" (
        // then "ID" NUMBER, on the next line "NAME" VARCHAR2(10), and a closing parenthesis on its
        // own line. The double quotes keep the names' case exactly. An empty map gives an empty
        // column list.
        sb.append(String.format("create table %s ( \n", "\"" + tableName + "\""));
        int num = 0;
        for (Map.Entry<String, String> entry : definedMap.entrySet()) {
            // The comma is written before every entry but the first, so no trailing comma follows
            // the last column.
            if (num > 0) {
                sb.append(",\n");
            }
            sb.append("\"").append(entry.getKey()).append("\" ").append(entry.getValue());
            num++;
        }
        sb.append("\n)");
        return sb.toString();
    }

    /**
     * 临时表创建
     *
     * @param definedMap 列名与列定义
     * @param tableName  表名
     * @param duration   SYS$TRANSACTION 时为事务级临时表，否则为会话级
     */
    public String getTmpTabCreateSql(LinkedHashMap<String, String> definedMap, String tableName, String duration) {
        StringBuffer sb = new StringBuffer();
        // Builds the same column list as getTabCreateSql, with GLOBAL TEMPORARY in front.
        sb.append(String.format("CREATE GLOBAL TEMPORARY TABLE %s ( \n", "\"" + tableName + "\""));
        int num = 0;
        for (Map.Entry<String, String> entry : definedMap.entrySet()) {
            if (num > 0) {
                sb.append(",\n");
            }
            sb.append("\"").append(entry.getKey()).append("\" ").append(entry.getValue());
            num++;
        }
        sb.append("\n)");
        // Any other duration, including null, yields a session-level table that keeps its rows
        // across commits.
        if ("SYS$TRANSACTION".equals(duration)) {
            sb.append(" ON COMMIT DELETE ROWS");
        } else {
            sb.append(" ON COMMIT PRESERVE ROWS");
        }
        return sb.toString();
    }


    /**
     * 查询指定表的信息
     *
     * @throws SQLException
     */
    public Map<String, String> getTabInfo(String schema, String qConTabName) throws SQLException {
        StringBuffer sql = new StringBuffer();
        sql.append("select * from ");
        // Schema and table name are compared as exact literals, so they must match the case stored
        // in the dictionary.
        sql.append(" all_tables  where owner='" + esc(schema) + "'");
        sql.append(" and table_name ='" + esc(qConTabName) + "'");
        return SqlQueryUtil.selectOneStrMap(conn, sql.toString());
    }

    /**
     * 获取唯一性约束名称集合
     */
    private LinkedHashSet<String> getUkNameSet(String schema) throws SQLException {
        StringBuffer sql = new StringBuffer("select a.constraint_name from ");
        sql.append(" all_constraints a ");
        sql.append(" join ");
        sql.append(" all_cons_columns b ");
        sql.append(" on a.constraint_name = b.constraint_name ");
        sql.append(" join ");
        sql.append(" all_tab_columns  c ");
        sql.append(" on b.column_name = c.COLUMN_NAME and b.table_name = c.TABLE_NAME ");
        sql.append(String.format(" where a.table_name='%s'", esc(qConTabName)));
        sql.append(" and a.constraint_type = 'U'");
        sql.append(String.format(" and b.owner='%s'", esc(schema)));
        // A unique key over several columns produces one joined row per column; grouping by name
        // returns it once.
        sql.append(" group by a.constraint_name");
        LinkedHashSet<String> set = new LinkedHashSet<>();
        List<Map<String, String>> mapList = SqlQueryUtil.selectStrMapList(conn, sql.toString());
        for (Map<String, String> map : mapList) {
            set.add(map.get("constraint_name"));
        }
        return set;
    }

    /**
     * 获取所有字段name集合
     *
     * @throws SQLException
     */
    public LinkedHashSet<String> getColumnNameList() throws SQLException {
        StringBuffer sb = new StringBuffer();
        sb.append("select COLUMN_NAME  FROM ");
        sb.append("all_tab_columns ");
        sb.append(" where table_name='%s'");
        sb.append(" AND OWNER='%s'");
        sb.append(" order by column_id");
        // The first %s takes the table name and the second takes the schema, matching the order of
        // the two placeholders.
        List<String> dataList = SqlQueryUtil.selectOneColumn(conn, String.format(sb.toString(), esc(qConTabName), esc(schema)));
        // The LinkedHashSet keeps the column_id order from the query.
        return new LinkedHashSet<>(dataList);
    }

    /**
     * 获取索引名称集合（不含约束对应的索引）
     */
    private LinkedHashSet<String> getIndexNameSet(String schema) throws SQLException {
        StringBuffer sql = new StringBuffer("select a.INDEX_NAME from ");
        sql.append("all_indexes a ");
        sql.append(" join ");
        sql.append(" all_ind_columns b ");
        // Each index yields one row per indexed column, so a composite index appears several
        // times; the set below keeps one copy.
        sql.append(" on a.index_name = b.index_name and a.owner = b.index_owner ");
        sql.append(" join ");
        sql.append(" all_tab_columns c ");
        sql.append(" on b.column_name = c.column_name and b.table_name = c.table_name and b.index_owner = c.owner ");
        sql.append(String.format(" where a.table_name='%s'", esc(qConTabName)));
        // Oracle's LOB indexes are left out of the result.
        sql.append(" and a.index_type <> 'LOB'");
        sql.append(String.format(" and a.owner='%s'", esc(schema)));
        LinkedHashSet<String> result = new LinkedHashSet<>();
        List<Map<String, String>> mapList = SqlQueryUtil.selectStrMapList(conn, sql.toString());
        for (Map<String, String> map : mapList) {
            result.add(map.get("index_name"));
        }
        // Passing null fetches every constraint of the table. Any index with the same name as one
        // of them is removed, for example the index Oracle creates by default for a primary or
        // unique key.
        LinkedHashSet<String> conSet = getConsNameSetByType(schema, null);
        for (String str : conSet) {
            result.remove(str);
        }
        return result;
    }

    /**
     * 按约束类型获取约束名称集合，consType 为 null 时返回全部约束
     */
    private LinkedHashSet<String> getConsNameSetByType(String schema, String consType) throws SQLException {
        // String.format with no arguments just returns its format text here.
        StringBuffer sql = new StringBuffer(String.format("select CONSTRAINT_NAME from "));
        sql.append(" all_constraints");
        sql.append(String.format(" where table_name='%s'", esc(qConTabName)));
        // A null consType omits the type filter, which getIndexNameSet relies on to get all
        // constraints.
        if (consType != null) sql.append(String.format(" and CONSTRAINT_TYPE='%s'", esc(consType)));
        sql.append(String.format(" and owner='%s'", esc(schema)));
        LinkedHashSet<String> set = new LinkedHashSet<>();
        List<Map<String, String>> mapList = SqlQueryUtil.selectStrMapList(conn, sql.toString());
        for (Map<String, String> map : mapList) {
            set.add(map.get("constraint_name"));
        }
        return set;

    }

    private String getBytes(String schema) throws SQLException {
        String sql = "select bytes from user_segments where segment_type = 'TABLE' and segment_name = '%s'";
        // With no schema, user_segments is read. Otherwise dba_segments is read for that owner,
        // which needs access to DBA views.
        if (schema != null) {
            sql = "select bytes from dba_segments where segment_type = 'TABLE' and segment_name = '%s' and owner = '%s'";
        }
        // When schema is null, the query has one placeholder and String.format ignores the extra
        // argument.
        List<String> values = SqlQueryUtil.selectOneColumn(conn, String.format(sql, esc(qConTabName), esc(schema)));
        // Only the first row is used; a table with no segment row yields null.
        if (values.size() > 0) {
            return values.get(0);
        }
        return null;
    }

    /**
     * 获取表空间名称
     */
    private String getTabSpace(String schema) throws SQLException {
        // Unlike getBytes, this always filters by owner and reads all_tables.
        String sql = "select tablespace_name from all_tables where table_name='%s' and owner='%s'";
        List<String> values = SqlQueryUtil.selectOneColumn(conn, String.format(sql, esc(qConTabName), esc(schema)));
        if (values.size() > 0) {
            return values.get(0);
        }
        return null;
    }

    /**
     * 表是否存在
     */
    @Override
    public Boolean exist() throws SQLException {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT object_name from ");
        // A blank schema switches to user_objects, the current user's own objects, and leaves out
        // the owner filter.
        if (StringUtils.isNotBlank(schema)) {
            sb.append(" all_objects t ");
        } else {
            sb.append(" user_objects t ");
        }
        sb.append(" where object_type='TABLE' and object_name='%s' ");
        if (StringUtils.isNotBlank(schema)) {
            sb.append(" and owner = '%s'  ");
        }
        // Without the owner clause, the second argument has no placeholder and String.format
        // ignores it.
        List<String> values = SqlQueryUtil.selectOneColumn(conn, String.format(sb.toString(), esc(qConTabName), esc(schema)));
        if (values.size() > 0) {
            return true;
        }
        return false;
    }

    /*
     * 获取备注
     */
    @Override
    public String getComment() throws SQLException {

        StringBuffer sb = new StringBuffer();
        sb.append("SELECT t.comments FROM ");
        sb.append(" all_tab_comments t ");
        sb.append(" where table_name = '%s'");
        if (StringUtils.isNotBlank(schema)) {
            sb.append(" and owner = '%s'  ");
        }
        // Without a schema, only the table name is matched, across every owner visible in
        // all_tab_comments.
        Map<String, String> commentofTableMap = SqlQueryUtil.selectOneStrMap(conn, String.format(sb.toString(), esc(qConTabName), esc(schema)));
        return commentofTableMap.get("comments");
    }

    /**
     * 获取表所有列
     */
    public List<Map<String, String>> getAllColumn() throws SQLException {
        String sql = "SELECT ut.COLUMN_NAME  as \"column_name\",\n" +
                "       ut.DATA_TYPE    as \"data_type\",\n" +
                "       ut.NULLABLE     as \"is_null_value\",\n" +
                "       ut.DATA_DEFAULT as \"default_value\",\n" +
                "       uc.COMMENTS     as \"comment\"\n" +
                "FROM all_tab_columns ut\n" +
                "         LEFT JOIN all_col_comments uc ON (ut.owner = uc.owner\n" +
                "    AND ut.COLUMN_NAME = uc.column_name AND ut.TABLE_NAME=uc.TABLE_NAME)\n" +
                "WHERE ut.owner = '%s'\n" +
                "  and ut.table_name = %s";
        // The table name goes through SqlStrUtil.dealSingleQuote rather than esc, and its %s has
        // no quotes around it. tabName is used here rather than qConTabName. The LEFT JOIN keeps
        // columns that have no comment, with a null comment.
        return SqlQueryUtil.selectStrMapList(conn, String.format(sql, esc(schema), SqlStrUtil.dealSingleQuote(DBTypeEnum.oracle, tabName)));
    }

    /**
     * 表索引
     */
    public List<Map<String, String>> getAllIndex() throws SQLException {
        // 大版本 11 及以上
        String sql11 = "SELECT ROWNUM           oid,\n" +
                "       i.index_name  as \"index_name\",\n" +
                "       i.table_name  as \"table_name\",\n" +
                "       i.uniqueness  as \"type\",\n" +
                "       t.column_name as \"column_name\"\n" +
                "FROM ALL_INDEXES i\n" +
                "         LEFT JOIN\n" +
                "     (SELECT listagg(column_name, ',') within GROUP ( ORDER BY column_position ) column_name, index_owner, index_name\n" +
                "      FROM all_ind_columns\n" +
                "      GROUP BY index_owner, index_name) t ON i.OWNER = t.INDEX_OWNER AND i.INDEX_NAME = t.INDEX_NAME\n" +
                "WHERE i.TABLE_OWNER = '%s'\n" +
                "  AND i.table_name = '%s'";

        // 大版本 10 及以下
        String sql10 = "SELECT ROWNUM           oid,\n" +
                "       i.index_name  as \"index_name\",\n" +
                "       i.table_name  as \"table_name\",\n" +
                "       i.uniqueness  as \"type\",\n" +
                "       t.column_name as \"column_name\"\n" +
                "FROM ALL_INDEXES i\n" +
                "         LEFT JOIN\n" +
                "     (SELECT WM_CONCAT(column_name) column_name, index_owner, index_name\n" +
                "      FROM all_ind_columns\n" +
                "      GROUP BY index_owner, index_name) t ON i.OWNER = t.INDEX_OWNER AND i.INDEX_NAME = t.INDEX_NAME\n" +
                "WHERE i.TABLE_OWNER = '%s'\n" +
                "  AND i.table_name = '%s'";


        // A big version of 11 or higher selects the listagg query, which joins an index's columns
        // in column_position order, e.g. "A,B". Version 10 or lower uses WM_CONCAT instead.
        String sql = versionBean.getBigVer() > 10 ? sql11:sql10;

        // ROWNUM numbers the result rows from 1 and is returned as oid. The LEFT JOIN keeps an
        // index that has no column rows, with a null column_name.
        return SqlQueryUtil.selectStrMapList(conn, String.format(sql, esc(schema), esc(tabName)));
    }

    /**
     * 表约束 constraint
     */
    public List<Map<String, String>> getAllConstraint() throws SQLException {

        String sql = "SELECT ac.constraint_name  as \"constraint_name\",\n" +
                "       ac.constraint_type  AS \"type\",\n" +
                "       ac.deferrable       AS \"deferrable\",\n" +
                "       ac.search_condition AS \"condition\"\n" +
                "FROM all_constraints ac\n" +
                "WHERE ac.OWNER = '%s'\n" +
                "  and ac.table_name = '%s'";

        // Each row is one constraint; search_condition is filled for check constraints.
        return SqlQueryUtil.selectStrMapList(conn, String.format(sql, esc(schema), esc(tabName)));
    }


    /**
     * schema 下所有包
     */
    public List<Map<String, String>> getAllPackage() throws SQLException {
        // Only the schema is used, not the table, and rows come back ordered by creation time,
        // oldest first.
        String sql = "select\n" +
                "            object_id id,\n" +
                "            object_name package_name,\n" +
                "            owner,\n" +
                "            created create_time,\n" +
                "            last_ddl_time\n" +
                "    from DBA_objects\n" +
                "    where object_type = 'PACKAGE'\n" +
                "    and owner = '%s' order by created";
        return SqlQueryUtil.selectStrMapList(conn, String.format(sql, esc(schema)));
    }

    /**
     * 字符串字面量中的单引号转义
     */
    private static String esc(String value) {
        // Doubling each single quote keeps a value inside a SQL string literal, e.g. it's becomes
        // it''s; StringUtils.replace returns null for null input.
        return StringUtils.replace(value, "'", "''");
    }

}
