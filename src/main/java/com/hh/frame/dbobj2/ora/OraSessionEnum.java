/*
 * Maps Oracle object kinds to their data dictionary type names; OraSession.getSubObjNames uses
 * these names.
 */
package com.hh.frame.dbobj2.ora;

/**
 * oracle Session对象的枚举，dbType 为数据字典中的对象类型
 */
public enum OraSessionEnum {
    table("TABLE"),
    view("VIEW"),
    mview("MATERIALIZED VIEW"),
    sequence("SEQUENCE"),
    function("FUNCTION"),
    procedure("PROCEDURE"),
    trigger("TRIGGER"),
    type("TYPE"),
    typebody("TYPE BODY"),
    pack("PACKAGE"),
    synonym("SYNONYM"),
    mviewlog("MATERIALIZED VIEW LOG"),
    dblink("DATABASE LINK"),
    cluster("CLUSTER"),
    window_group("WINDOW GROUP"),
    window("WINDOW"),
    schedule("SCHEDULE"),
    program("PROGRAM"),
    chain("CHAIN"),
    job("JOB"),
    job_class("JOB CLASS"),
    /**
     * It shares PACKAGE with pack, so both kinds list the same package names; packbody gives the
     * bodies.
     */
    packhead("PACKAGE"),
    packbody("PACKAGE BODY");

    private final String dbType;

    OraSessionEnum(String dbType) {
        this.dbType = dbType;
    }

    public String getDbType() {
        return dbType;
    }
}
