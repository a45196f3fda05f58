/*
 * Searches the public schema of a PostgreSQL-style catalog for relations, routines and types with
 * an exact name. It returns the first row as a FindObjModel, or null when there is none. Catalog
 * tables are prefixed hh_ for an hhdb connection and pg_ otherwise. The same quoted name fills all
 * four placeholders, and each union branch reports a one-letter kind that getEnum turns into a
 * FindObjType.
 */
package com.hh.frame.dbobj2.findobj;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.HHdbPgsqlPrefixEnum;
import com.hh.frame.common.util.DriverUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.common.util.db.SqlStrUtil;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public class HhPgFindObjUtil {

	public static FindObjModel getFindObj(String searchStr, Connection conn) throws Exception {
		// hhdb gives hh_class, hh_namespace, hh_proc and hh_type; every other database type uses
		// the pg names.
		String prefix = DBTypeEnum.hhdb.equals(DriverUtil.getDbType(conn)) ? HHdbPgsqlPrefixEnum.hh.name() : HHdbPgsqlPrefixEnum.pg.name();
		// Partitioned tables (relkind p) are reported as r so they map to TABLE. Types come from
		// composite types tied to a composite class, reported with that class's oid, and from
		// base, domain, enum and range types with typelem 0; both sets are labelled t.
		String sql = "select * from (\n" +
				"SELECT c.oid id, c.relname AS name, nsp.nspname as schema, case c.relkind when 'p' then 'r' else c.relkind end as kind \n" +
				"FROM " + prefix + "_class c, " + prefix + "_namespace nsp\n" +
				"WHERE c.relnamespace = nsp.oid AND c.relkind in('r', 'p', 'v', 'm', 'S') \n" +
				"and nsp.nspname = 'public'\n" +
				"and c.relname = %s\n" +
				"union all\n" +
				"SELECT p.oid id, p.proname as name, n.nspname as schema, p.prokind as kind \n" +
				"FROM " + prefix + "_proc p \n" +
				"JOIN " + prefix + "_type typ ON typ.oid = prorettype\n" +
				"join " + prefix + "_namespace n on p.pronamespace = n.oid\n" +
				"where p.proname = %s\n" +
				"and n.nspname = 'public'\n" +
				"union all\n" +
				"SELECT k.id, k.name as type_name, k.nspname as schema, 't' as kind\n" +
				"FROM (SELECT t.typname AS name, t.typtype AS type_kind, c.oid AS id, n.nspname\n" +
				"      FROM " + prefix + "_type t,\n" +
				"           " + prefix + "_class c,\n" +
				"           " + prefix + "_namespace n\n" +
				"      WHERE t.typnamespace = n.oid\n" +
				"        AND n.nspname = 'public'\n" +
				"        AND t.typname = %s\n" +
				"        AND t.typrelid = c.oid\n" +
				"        AND t.typtype = 'c'\n" +
				"        AND c.relkind = 'c'\n" +
				"      UNION\n" +
				"      SELECT d.typname, d.typtype, d.oid, n.nspname\n" +
				"      FROM " + prefix + "_type d,\n" +
				"           " + prefix + "_namespace n\n" +
				"      WHERE d.typnamespace = n.oid\n" +
				"        AND n.nspname = 'public'\n" +
				"        AND d.typname = %s\n" +
				"        AND d.typtype IN ('b', 'd', 'e', 'r')\n" +
				"        AND d.typelem = 0\n" +
				"      ORDER BY name) as k\n" +
				") t";
		String quotedName = SqlStrUtil.dealSingleQuote(DriverUtil.getDbType(conn), searchStr);
		List<Map<String, String>> maps = SqlQueryUtil.selectStrMapList(conn, String.format(sql, quotedName, quotedName, quotedName, quotedName));
		if (maps.size() > 0) {
			Map<String, String> map = maps.get(0);
			return new FindObjModel(map.get("id"), map.get("schema"), searchStr, map.get("name"), "", getEnum(map.get("kind")));
		}
		return null;
	}

	/**
	 * Here p can only come from a routine's prokind, since relation kind p was already folded into
	 * r; kinds without a case, such as an aggregate's a, give null.
	 */
	private static FindObjType getEnum(String type) {
		switch (type) {
			case "r":
				return FindObjType.TABLE;
			case "v":
				return FindObjType.VIEW;
			case "m":
				return FindObjType.M_VIEW;
			case "f":
				return FindObjType.FUNCTION;
			case "p":
				return FindObjType.PROCEDURE;
			case "S":
				return FindObjType.SEQUENCE;
			case "t":
				return FindObjType.TYPE;
		}
		return null;
	}
}
