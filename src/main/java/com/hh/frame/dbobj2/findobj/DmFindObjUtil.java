/*
 * Looks up one DM object by exact name in all_objects, limited to tables, views, routines,
 * sequences, classes, types, triggers and packages. It wraps the first returned row in a
 * FindObjModel, or returns null when there is none. Materialized views are relabelled through a
 * join to user_mviews and the schema object that owns each one.
 */
package com.hh.frame.dbobj2.findobj;

import com.hh.frame.common.util.DriverUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.common.util.db.SqlStrUtil;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public class DmFindObjUtil {

	public static FindObjModel getFindObj(String searchStr, Connection conn) throws Exception {
		// nvl2 gives MVIEW when a user_mviews row matched the owner and name, else VIEW; DECODE
		// keeps MVIEW and otherwise falls back to the object's own type.
		String sql = "select a.OBJECT_NAME NAME, a.OWNER TSCHEMA, DECODE(nvl2(d.mview_name, 'MVIEW', 'VIEW'), 'MVIEW', 'MVIEW', A.OBJECT_TYPE) TYPE, a.OBJECT_ID ID\n" +
				"from all_objects A\n" +
				"LEFT JOIN (select b.mview_name, c.object_name \n" +
				"\t\t\tfrom user_mviews b\n" +
				"\t\t\tleft join all_objects c on b.schid = c.object_id and c.object_type = 'SCH') d ON a.owner = d.object_name and a.object_name = d.mview_name\n" +
				"where a.OBJECT_TYPE IN ('TABLE', 'VIEW', 'MVIEW', 'FUNCTION', 'PROCEDURE', 'SEQUENCE', 'CLASS', 'TYPE', 'TRIGGER', 'PACKAGE')\n" +
				"AND A.OBJECT_NAME = %s";
		String quotedName = SqlStrUtil.dealSingleQuote(DriverUtil.getDbType(conn), searchStr);
		List<Map<String, String>> maps = SqlQueryUtil.selectStrMapList(conn, String.format(sql, quotedName));
		if (maps.size() > 0) {
			Map<String, String> map = maps.get(0);
			return new FindObjModel(map.get("id"), map.get("tschema"), searchStr, map.get("name"), "", getEnum(map.get("type")));
		}
		return null;
	}

	/**
	 * Trims the type before matching; CLASS and TYPE both map to TYPE, and an unlisted type
	 * returns null.
	 */
	private static FindObjType getEnum(String type) {
		switch (type.trim()) {
			case "TABLE":
				return FindObjType.TABLE;
			case "VIEW":
				return FindObjType.VIEW;
			case "MVIEW":
				return FindObjType.M_VIEW;
			case "FUNCTION":
				return FindObjType.FUNCTION;
			case "PROCEDURE":
				return FindObjType.PROCEDURE;
			case "SEQUENCE":
				return FindObjType.SEQUENCE;
			case "TRIGGER":
				return FindObjType.TRIGGER;
			case "CLASS":
			case "TYPE":
				return FindObjType.TYPE;
			case "PACKAGE":
				return FindObjType.PACKAGE;
		}
		return null;
	}
}
