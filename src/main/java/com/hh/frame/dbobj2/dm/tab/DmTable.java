/*
 * Reads a DM table's metadata from the Oracle-style dictionary views (all_tables, all_constraints,
 * all_indexes, all_tab_columns and others). It uses the connection, schema, tabName and
 * qConTabName inherited from the Oracle table base class. Each lookup builds a SQL string by
 * formatting or concatenating these values, runs it through SqlQueryUtil and reshapes the rows
 * into sets, maps or lists. getCreateSql combines OraColum column definitions, the base class's
 * nested-table or partition text and a storage clause. The methods answer independently and need
 * no call order.
 */
package com.hh.frame.dbobj2.dm.tab;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.DriverUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.common.util.db.SqlStrUtil;
import com.hh.frame.dbobj2.TabObjEnum;
import com.hh.frame.dbobj2.ora.tab.AbsOraTable;
import com.hh.frame.dbobj2.ora.tab.OraColum;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;

public class DmTable extends AbsOraTable {
	
	/*** 构造***/
	public DmTable(Connection conn, String schema, String tabName) {
		super(conn, schema, tabName);
	}
	
	/*** 构造***/
	public DmTable(Connection conn, String tabName) {
		// Passes a null schema; getBytes is the only method here that branches on it, switching to
		// user_segments.
		super(conn, null, tabName);
	}
	

	@Override
	public Map<String, String> getStat() throws SQLException {
		// LinkedHashMap keeps BYTES before TAB_SPACE; either value is null when its query returns
		// no row.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("BYTES", this.getBytes(schema));
		map.put("TAB_SPACE", this.getTabSpace(schema));
		return map;
	}

	/**
	 * CK, FK and PK filter all_constraints by the type codes C, R and P, UK uses a join query, and
	 * COLUMN and INDEX have their own lookups; any other kind yields null rather than an empty
	 * set.
	 */
	@Override
	public LinkedHashSet<String> getSubObjNames(Enum<?> subObjType) throws SQLException {
		if (subObjType == TabObjEnum.INDEX) {
			return this.getIndexNameSet(schema);
		}
		if (subObjType == TabObjEnum.COLUMN) {
			return this.getColumnNameList();
		}
		if (subObjType == TabObjEnum.CK) {
			return this.getConsNameSetByType(schema, "C");
		}
		if (subObjType == TabObjEnum.FK) {
			return this.getConsNameSetByType(schema, "R");
		}
		if (subObjType == TabObjEnum.PK) {
			return this.getConsNameSetByType(schema, "P");
		}
		if (subObjType == TabObjEnum.UK) {
			return this.getUkNameSet(schema);
		}
		return null;
	}

	@Override
	public Set<Enum<?>> getSubObjTypes() {
		// Every TabObjEnum constant in declaration order, kept in that order by the LinkedHashSet.
		List<TabObjEnum> oraTabEnums = EnumUtils.getEnumList(TabObjEnum.class);
		Set<Enum<?>> enums = new LinkedHashSet<>();
		for (Enum<?> subObjEnum : oraTabEnums) {
			enums.add(subObjEnum);
		}
		return enums;
	}

	/**
	 * Example with columns ID→INT and NAME→VARCHAR(10), tablespace MAIN, store info enabled and no
	 * IOT type: the column part, then the nested or partition text, then storage( on "MAIN"
	 * ,NOBRANCH) .
	 */
	@Override
	public String getCreateSql() throws SQLException {
		OraColum colum = new OraColum(conn, schema, tabName);
		LinkedHashMap<String, String> definedMap = colum.getDefMap();
		StringBuffer createSql = new StringBuffer();
		createSql.append(this.getTabCreateSql(definedMap, tabName));

		//获取库表信息
		createSql.append(getNestedTableOrPartitionInfo(schema, qConTabName));

		StringBuffer otherInfo = new StringBuffer();
		Map<String, String> tableInfo = this.getTabInfo(schema, qConTabName);
		// The tablespace is written only when constainStoreInfo is set and all_tables reports a
		// non-blank tablespace_name.
		if (this.constainStoreInfo && !StringUtils.isBlank(tableInfo.get("tablespace_name"))) {
			otherInfo.append(" on \"").append(tableInfo.get("tablespace_name")).append("\" ");
		}
		// An iot_type that is absent or the literal text NULL adds NOBRANCH, comma-separated when
		// the tablespace part came first.
		if (tableInfo.get("iot_type") == null || "NULL".equalsIgnoreCase(tableInfo.get("iot_type"))) {
			// not IOT
			if (otherInfo.length() > 0) otherInfo.append(",NOBRANCH");
			else otherInfo.append("NOBRANCH");
		}
		// When neither part applies, as for an index-organized table without store info, no
		// storage clause is written.
		if (otherInfo.length() > 0) {
			createSql.append(" storage(").append(otherInfo.toString()).append(") ");
		}
		return createSql.toString();
	}

	/**
	 * 表语句生成
	 *
	 * @param definedMap
	 * @param tableName
	 * @return
	 */
	private String getTabCreateSql(LinkedHashMap<String, String> definedMap, String tableName) {
		// num only suppresses the separator before the first column; definedMap's insertion order
		// becomes the column order, and names are double-quoted so their case is kept.
		StringBuffer sb = new StringBuffer();
		sb.append(String.format("create table \"%s\" ( \n", tableName));
		int num = 0;
		for (Map.Entry<String, String> entry : definedMap.entrySet()) {
			if (num > 0) sb.append(",\n");
			sb.append("\"").append(entry.getKey()).append("\" ").append(entry.getValue());
			num++;
		}
		sb.append("\n)");
		return sb.toString();
	}

	/**
	 * Single all_tables row for this owner and table; getCreateSql reads tablespace_name and
	 * iot_type from it.
	 */
	private Map<String, String> getTabInfo(String schema, String qConTabName) throws SQLException {
		StringBuffer sql = new StringBuffer();
		sql.append(" select * from all_tables  where owner='" + schema + "'");
		sql.append(" and table_name ='" + qConTabName + "'");
		return SqlQueryUtil.selectOneStrMap(conn, sql.toString());
	}

	/**
	 * The joins yield one row per constrained column, so group by collapses a three-column unique
	 * key back to one name.
	 */
	private LinkedHashSet<String> getUkNameSet(String schema) throws SQLException {
		StringBuffer sql = new StringBuffer("select a.constraint_name from all_constraints a ");
		sql.append(" join all_cons_columns b on a.constraint_name = b.constraint_name ");
		sql.append(" join all_tab_columns  c on b.column_name = c.COLUMN_NAME and b.table_name = c.TABLE_NAME ");
		sql.append(String.format(" where a.table_name='%s'", qConTabName));
		sql.append(" and a.constraint_type = 'U'");
		sql.append(String.format(" and b.owner='%s'", schema));
		sql.append(" group by a.constraint_name");
		LinkedHashSet<String> set = new LinkedHashSet<>();
		List<Map<String, String>> mapList = SqlQueryUtil.selectStrMapList(conn, sql.toString());
		for (Map<String, String> map : mapList) {
			set.add(map.get("constraint_name"));
		}
		return set;
	}

	/**
	 * The schema is concatenated first and the table name fills the %s afterwards; order by
	 * column_id plus the LinkedHashSet keeps the table's column order.
	 */
	public LinkedHashSet<String> getColumnNameList() throws SQLException {
		StringBuffer sb = new StringBuffer();
		sb.append("select COLUMN_NAME  FROM all_tab_columns ");
		sb.append(" where table_name='%s'");
		sb.append(" AND OWNER='" + schema + "'");
		sb.append(" order by column_id");
		List<String> dataList = SqlQueryUtil.selectOneColumn(conn, String.format(sb.toString(), qConTabName));
		return new LinkedHashSet<>(dataList);
	}

	/**
	 * Index names are read first, then every constraint name of the table is removed, so an index
	 * sharing a constraint's name is left out.
	 */
	private LinkedHashSet<String> getIndexNameSet(String schema) throws SQLException {
		//用到的查询有ALL_INDEXES
		StringBuffer sql = new StringBuffer("select INDEX_NAME from all_indexes ");
		sql.append(String.format(" where table_name='%s'", qConTabName));
		sql.append(String.format(" and owner='%s'", schema));
		LinkedHashSet<String> result = new LinkedHashSet<>();
		List<Map<String, String>> mapList = SqlQueryUtil.selectStrMapList(conn, sql.toString());
		for (Map<String, String> map : mapList) {
			result.add(map.get("index_name"));
		}
		LinkedHashSet<String> conSet = getConsNameSetByType(schema, null);
		for (String conName : conSet) {
			result.remove(conName);
		}
		return result;
	}

	/**
	 * A null consType drops the CONSTRAINT_TYPE condition, returning all constraint names of the
	 * table.
	 */
	private LinkedHashSet<String> getConsNameSetByType(String schema, String consType) throws SQLException {
		StringBuffer sql = new StringBuffer("select CONSTRAINT_NAME from all_constraints ");
		sql.append(String.format(" where table_name='%s'", qConTabName));
		if (consType != null) {
			sql.append(String.format(" and CONSTRAINT_TYPE='%s'", consType));
		}
		sql.append(String.format(" and owner='%s'", schema));
		LinkedHashSet<String> set = new LinkedHashSet<>();
		List<Map<String, String>> mapList = SqlQueryUtil.selectStrMapList(conn, sql.toString());
		for (Map<String, String> map : mapList) {
			set.add(map.get("constraint_name"));
		}
		return set;
	}

	/**
	 * With a schema, dba_segments is filtered by an owner passed through dealSingleQuote; without
	 * one, user_segments is used and String.format ignores the unused second argument. Returns the
	 * first row's bytes, or null.
	 */
	private String getBytes(String schema) throws SQLException {
		String sql = "select bytes from user_segments where segment_type = 'TABLE' and segment_name = '%s' ";
		if (schema != null) {
			sql = "select bytes from dba_segments where segment_type = 'TABLE' and segment_name = '%s' and owner = %s";
		}
		List<String> values = SqlQueryUtil.selectOneColumn(conn, String.format(sql, this.qConTabName, SqlStrUtil.dealSingleQuote(DBTypeEnum.dm, schema)));
		if (values.size() > 0) return values.get(0);
		return null;
	}

	private String getTabSpace(String schema) throws SQLException {
		String sql = "select tablespace_name from all_tables where table_name='%s' and owner='%s'";
		List<String> values = SqlQueryUtil.selectOneColumn(conn, String.format(sql, this.qConTabName, schema));
		if (values.size() > 0) return values.get(0);
		return null;
	}

	/**
	 * 判断是否存在
	 *
	 * @return
	 * @throws SQLException
	 */
	@Override
	public Boolean exist() throws SQLException {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT table_name from all_tables t ");
		sb.append(" where table_name='%s' ");
		sb.append(" and owner = '" + schema + "'  ");
		List<String> values = SqlQueryUtil.selectOneColumn(conn, String.format(sb.toString(), qConTabName));
		// Any matching row means the table exists; an empty result gives false, never null.
		if (values.size() > 0) return true;
		return false;
	}

	/**
	 * 取表comment
	 *
	 * @return
	 * @throws SQLException
	 */
	@Override
	public String getComment() throws SQLException {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT t.comments FROM all_tab_comments t ");
		sb.append(" where table_name = '%s'");
		sb.append(" and owner = '" + schema + "'  ");
		Map<String, String> commentofTableMap = SqlQueryUtil.selectOneStrMap(conn, String.format(sb.toString(), qConTabName));
		return commentofTableMap.get("comments");
	}

	/**
	 * 获取属性（即表的基本信息）
	 *
	 * @return
	 * @throws SQLException
	 */
	public Map<String, String> getProp() throws SQLException {
		// Unlike the other lookups, quoting follows the connection's detected database type and
		// uses tabName rather than qConTabName.
		String sql = "select owner,table_name as name from all_tables  where owner=%s and table_name=%s";
		DBTypeEnum dbTypeEnum = DriverUtil.getDbType(conn);
		return SqlQueryUtil.selectOneStrMap(false, conn, String.format(sql, SqlStrUtil.dealSingleQuote(dbTypeEnum, schema), SqlStrUtil.dealSingleQuote(dbTypeEnum, tabName)));
	}

	public List<Map<String, String>> getAllColumn() throws SQLException {
		StringBuffer sb = new StringBuffer();
		sb.append("select a.column_name,a.data_type,a.nullable as is_null_value,a.data_default as default_value,b.comments from ");
		sb.append(" all_tab_columns a left join all_col_comments b");
		sb.append(" on a.table_name=b.table_name and a.column_name=b.column_name");
		sb.append(" where a.table_name='%s' ");
		sb.append(" and b.schema_name='%s' ");
		sb.append(" and a.owner='%s' ");
		sb.append(" order by a.column_id ");
		// Arguments fill the placeholders in order: table name, comment schema, column owner.
		return SqlQueryUtil.selectStrMapList(conn, String.format(sb.toString(), tabName, schema, schema));
	}

	public List<Map<String, String>> getAllIndex() throws SQLException {
		// WM_CONCAT folds each index's columns into one value; ROWNUM numbers rows as oid, and the
		// not-null filter drops indexes with no column rows.
		String sql = "SELECT ROWNUM           oid,\n" +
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
				"  AND i.table_name = '%s'\n" +
				" and t.column_name is not null";
		return SqlQueryUtil.selectStrMapList(conn, String.format(sql, schema, tabName));
	}

	public List<Map<String, String>> getAllConstraint() throws SQLException {
		String sql = "SELECT ac.constraint_name  as \"constraint_name\",\n" +
				"       ac.constraint_type  AS \"type\",\n" +
				"       ac.deferrable       AS \"deferrable\",\n" +
				"       ac.search_condition AS \"condition\"\n" +
				"FROM all_constraints ac\n" +
				"WHERE ac.OWNER = '%s'\n" +
				"  and ac.table_name = '%s'";
		// One row per constraint of the table, with type code, deferrable flag and search
		// condition.
		return SqlQueryUtil.selectStrMapList(conn, String.format(sql, schema, tabName));
	}
}
