/*
 * Finds a MySQL table, view, function or procedure by exact name in any schema. The routine part
 * of the union depends on the server's major version. Returns the first row as a FindObjModel
 * without an id, or null.
 */
package com.hh.frame.dbobj2.findobj;

import com.hh.frame.common.util.DriverUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.common.util.db.SqlStrUtil;
import com.hh.frame.dbobj2.version.VersionBean;
import com.hh.frame.dbobj2.version.VersionUtil;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public class MyFindObjUtil {

	public static FindObjModel getFindObj(String searchStr, Connection conn) throws Exception {
		String sql = "select * from (";
		sql += "SELECT table_name as name, TABLE_SCHEMA as tschema, TABLE_TYPE as type FROM information_schema.TABLES where table_name = %s\n" +
				"union all\n" +
				"SELECT table_name as name, TABLE_SCHEMA as tschema, 'VIEW' as type FROM information_schema.VIEWS where table_name = %s\n" +
				"union all\n";
		VersionBean versionBean = VersionUtil.getDbVersion(conn);
		// Version 8 and later read information_schema.ROUTINES, older servers read mysql.proc;
		// both variants keep four placeholders, so one format call fits either.
		if (versionBean.getBigVer() >= 8) {
			sql += "SELECT specific_name as name, routine_schema as tschema, routine_type as type FROM information_schema.ROUTINES where specific_name = %s and routine_type = 'FUNCTION'\n" +
					"union all\n" +
					"SELECT specific_name as name, routine_schema as tschema, routine_type as type FROM information_schema.ROUTINES where specific_name = %s and routine_type = 'PROCEDURE'\n";
		} else {
			sql += "select name, db as tschema, type from mysql.proc where name = %s and type = 'PROCEDURE'\n" +
					"union all\n" +
					"select name, db as tschema, type from mysql.proc where name = %s and type = 'FUNCTION'";
		}
		// Ordering by type puts BASE TABLE before FUNCTION, PROCEDURE and VIEW, so a table wins
		// when several objects share the name; a view shows up in both TABLES and VIEWS, but only
		// the first row is used.
		sql += ") t order by t.type";
		String quotedName = SqlStrUtil.dealSingleQuote(DriverUtil.getDbType(conn), searchStr);
		List<Map<String, String>> maps = SqlQueryUtil.selectStrMapList(conn, String.format(sql, quotedName, quotedName, quotedName, quotedName));
		if (maps.size() > 0) {
			Map<String, String> map = maps.get(0);
			return new FindObjModel(map.get("tschema"), searchStr, map.get("name"), "", getEnum(map.get("type")));
		}
		return null;
	}

	/**
	 * A TABLE_TYPE such as SYSTEM VIEW has no case and yields null.
	 */
	private static FindObjType getEnum(String type) {
		switch (type) {
			case "BASE TABLE":
				return FindObjType.TABLE;
			case "VIEW":
				return FindObjType.VIEW;
			case "FUNCTION":
				return FindObjType.FUNCTION;
			case "PROCEDURE":
				return FindObjType.PROCEDURE;
		}
		return null;
	}
}
