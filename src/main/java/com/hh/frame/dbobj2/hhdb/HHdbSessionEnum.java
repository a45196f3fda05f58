/*
 * Names the object kinds a schema can list, each carrying a SQL keyword and a display description.
 * getEnumMap gives every constant with its description in declaration order, and getEnum looks a
 * constant up by name. HHdbSchema.getChildList switches on these constants.
 */
package com.hh.frame.dbobj2.hhdb;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <p><b>Title:</b><i>HHdbSessionEnum</i></p>
 * <p><b>Description:</b><i>HHDB的作业对象属性</i></p>
 */
public enum HHdbSessionEnum {

    table("TABLE", "表格集合"),

    view("VIEW", "视图集合"),

    mview("MATERIALIZED VIEW", "物化视图"),

    function("FUNCTION", "函数集合"),

    type("TYPE", "类型"),

    sequence("SEQUENCE", "序列"),

    trigger("TRIGGER", "触发器"),

    procedure("PROCEDURE", "存储过程");

    //MAP字段
    private String dbType;
    //属性描述
    private String desc;

    //构造方法（需提供属性的字段名称）
    private HHdbSessionEnum(String dbType, String desc) {
        this.dbType = dbType;
        this.desc = desc;
    }

    //Get属性集
    public String getDesc() {
        return desc;
    }

    public String getDbType() {
        return dbType;
    }

    /**
     * <b>Description:</b><i>获得该枚举类的所有枚举的描述信息</i>
     *
     * @return 读取属性的枚举描述集合
     */
    public static Map<Enum<?>, String> getEnumMap() {
        // LinkedHashMap keeps declaration order, so callers see table first and procedure last.
        Map<Enum<?>, String> rootenums = new LinkedHashMap<>();
        //读取属性集
        HHdbSessionEnum[] enums = HHdbSessionEnum.values();
        for (HHdbSessionEnum sessionEnum : enums)
            rootenums.put(sessionEnum, sessionEnum.getDesc());
        return rootenums;
    }

    /**
     * <b>Description:</b><i>根据name获取具体的某个枚举,得到之后使用enum对象就能取到该枚举指定的所有属性</i>
     *
     * @param str 枚举名称
     *
     * @return 枚举数值
     */
    public static Enum<?> getEnum(String str) {
        HHdbSessionEnum[] enums = HHdbSessionEnum.values();
        // Matching is exact and case-sensitive on the constant name, so "table" finds table while
        // "TABLE" returns null.
        for (HHdbSessionEnum sessionEnum : enums)
            if (sessionEnum.name().equals(str))
                return sessionEnum;
        return null;
    }
}
