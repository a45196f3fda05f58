/*
 * Routes a name search to the helper for the connection's detected database type; hhdb and pgsql
 * share one helper, and any other type returns null without searching.
 */
package com.hh.frame.dbobj2.findobj;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.DriverUtil;
import com.hh.frame.dbobj2.findobj.oracle.OrcFindObjUtil;

import java.sql.Connection;

/**
 * 搜索项目中的对象
 *
 */
public class FindObjUtil {

	/**
	 * 获取某个对象
	 *
	 * @param searchStr
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public static FindObjModel find(String searchStr, Connection conn) throws Exception {
		DBTypeEnum dbtype = DriverUtil.getDbType(conn);
		switch (dbtype) {
			case oracle:
				return OrcFindObjUtil.getFindObj(searchStr, conn);
			case mysql:
				return MyFindObjUtil.getFindObj(searchStr, conn);
			case hhdb:
			case pgsql:
				return HhPgFindObjUtil.getFindObj(searchStr, conn);
			case sqlserver:
				return SqlserverFindObjUtil.getFindObj(searchStr, conn);
			case dm:
				return DmFindObjUtil.getFindObj(searchStr, conn);
			default:
				return null;
		}
	}
}
