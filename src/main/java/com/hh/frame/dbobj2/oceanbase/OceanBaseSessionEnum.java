/*
 * Lists the four object kinds handled for OceanBase sessions, each with its catalog type name.
 */
package com.hh.frame.dbobj2.oceanbase;

/**
 * OceanBase Session对象的枚举，dbType 为 ALL_OBJECTS 中的对象类型
 */
public enum OceanBaseSessionEnum {
    table("TABLE"),
    view("VIEW"),
    synonym("SYNONYM"),
    sequence("SEQUENCE");

    private final String dbType;

    OceanBaseSessionEnum(String dbType) {
        this.dbType = dbType;
    }

    public String getDbType() {
        return dbType;
    }
}
