/*
 * Names the kinds of object a table can own, and gives for each database the code its catalog uses
 * to mark a foreign key constraint.
 */
package com.hh.frame.dbobj2;

import com.hh.frame.common.base.DBTypeEnum;

/**
 * 表的子对象类型
 */
public enum TabObjEnum {
    INDEX, COLUMN, CK, FK, PK, UK;

    /**
     * 该数据库的系统表中记录这种约束类型所用的代码；外键以外的类型为 null
     */
    public static String getDBTypeName(TabObjEnum tabObj, DBTypeEnum dbType) {
        // Only FK has a code; every other kind returns null, whatever the database.
        if (tabObj != FK) {
            return null;
        }
        switch (dbType) {
            case pgsql:
            case hhdb:
            case oscar:
            case kingbase:
                return "f";
            case oracle:
            case dm:
            case informix:
                return "R";
            case mysql:
                return "FOREIGN KEY";
            case sqlserver:
            case db2:
                return "F";
            default:
                return null;
        }
    }
}
