/*
 * Maps MySQL object kinds to the type names the server uses for them; job maps to EVENT and
 * tab_space to TABLESPACE.
 */
package com.hh.frame.dbobj2.mysql;

/**
 * mysql Session对象的枚举，dbType 为对象类型名
 */
public enum MysqlSessionEnum {
    table("TABLE"),
    view("VIEW"),
    function("FUNCTION"),
    procedure("PROCEDURE"),
    trigger("TRIGGER"),
    job("EVENT"),
    tab_space("TABLESPACE");

    private final String dbType;

    MysqlSessionEnum(String dbType) {
        this.dbType = dbType;
    }

    public String getDbType() {
        return dbType;
    }
}
