/*
 * Categories of keywords: reserved words, SQL keywords, user and system views.
 */
package com.hh.frame.dbobj2.kword;

public enum KWorkType {
    RESERVE,//保留字
    SQL,//SQL关键字
    USER_VIEW,
    SYS_VIEW
    ;
}
