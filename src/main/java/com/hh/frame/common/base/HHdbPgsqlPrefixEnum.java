package com.hh.frame.common.base;

/**
 * 系统表前缀：hhdb 的系统表以 hh_ 开头，pgsql 的以 pg_ 开头
 */
public enum HHdbPgsqlPrefixEnum {
    hh, pg
}
