/*
 * Names the database kinds that DriverUtil maps connections to and that TabObjEnum and SqlStrUtil
 * branch on.
 */
package com.hh.frame.common.base;

/**
 * 数据库类型
 */
public enum DBTypeEnum {
    oracle, mysql, hhdb, pgsql, sqlserver, dm, db2, oscar, kingbase, informix
}
