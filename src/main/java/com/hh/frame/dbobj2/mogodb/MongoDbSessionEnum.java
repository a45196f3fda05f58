/*
 * Names the three kinds of MongoDB object a session lists, each with an upper-case type code and a
 * Chinese display label; MongoDbSession matches them by constant name, ignoring case.
 */
package com.hh.frame.dbobj2.mogodb;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * mongodb Session对象的枚举
 */
public enum MongoDbSessionEnum {
    table("COLLECTION", "集合"),
    view("VIEW", "视图"),
    function("FUNCTION", "函数"),
    ;
    private String dbType;
    private String desc;

    MongoDbSessionEnum(String dbType, String desc) {
        this.dbType = dbType;
        this.desc = desc;
    }

    public String getDbType() {
        return dbType;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Maps each constant to its label in declaration order.
     */
    public static Map<Enum<?>, String> getEnumMap() {
        Map<Enum<?>, String> rootenums = new LinkedHashMap<>();
        MongoDbSessionEnum[] enums = MongoDbSessionEnum.values();
        for (MongoDbSessionEnum sessionEnum : enums) {
            rootenums.put(sessionEnum, sessionEnum.getDesc());
        }
        return rootenums;
    }

}
