/*
 * Looks up a SQL Server object by exact name in sys.sysobjects (tables, views, function kinds,
 * procedures, sequences, rules, synonyms, triggers) and in user-defined sys.types. Returns the
 * first row as a FindObjModel, or null.
 */
package com.hh.frame.dbobj2.findobj;

import com.hh.frame.common.util.DriverUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.common.util.db.SqlStrUtil;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public class SqlserverFindObjUtil {

	public static FindObjModel getFindObj(String searchStr, Connection conn) throws Exception {
		// Types have no sysobjects id, so that branch reports an empty id and the fixed label
		// TYPE.
		String sql = "select * from (\n" +
				"\tSELECT obj.id, obj.name, s.name tschema, obj.xtype\n" +
				"\tFROM sys.sysobjects obj\n" +
				"\tLEFT JOIN sys.schemas s ON obj.uid = s.schema_id \n" +
				"\tWHERE  obj.xtype in ('U', 'V','FN', 'IF','TF', 'P', 'SO', 'R', 'SN', 'TR')\n" +
				"\t AND obj.name = %s\n" +
				"\tunion all\n" +
				"\tSELECT '' id, t.NAME, s.name tschema, 'TYPE' xtype\n" +
				"\tFROM sys.types t\n" +
				"\tLEFT JOIN sys.schemas s ON t.schema_id = s.schema_id \n" +
				"\tWHERE t.is_user_defined = 1 \n" +
				"\tAND t.NAME = %s\n" +
				") t";
		String quotedName = SqlStrUtil.dealSingleQuote(DriverUtil.getDbType(conn), searchStr);
		List<Map<String, String>> maps = SqlQueryUtil.selectStrMapList(conn, String.format(sql, quotedName, quotedName));
		if (maps.size() > 0) {
			Map<String, String> map = maps.get(0);
			return new FindObjModel(map.get("id"), map.get("tschema"), searchStr, map.get("name"), "", getEnum(map.get("xtype")));
		}
		return null;
	}

	private static FindObjType getEnum(String type) {
		// xtype is a two-character code, so one-letter codes such as U arrive padded and are
		// trimmed before matching; FN, IF and TF all count as functions.
		switch (type.trim()) {
			case "U":
				return FindObjType.TABLE;
			case "V":
				return FindObjType.VIEW;
			case "FN":
			case "IF":
			case "TF":
				return FindObjType.FUNCTION;
			case "P":
				return FindObjType.PROCEDURE;
			case "SO":
				return FindObjType.SEQUENCE;
			case "R":
				return FindObjType.RULE;
			case "SN":
				return FindObjType.SYNONYM;
			case "TR":
				return FindObjType.TRIGGER;
			case "TYPE":
				return FindObjType.TYPE;
		}
		return null;
	}
}
