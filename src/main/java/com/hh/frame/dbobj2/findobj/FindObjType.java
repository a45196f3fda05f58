/*
 * Kinds of database object that a name search can report.
 */
package com.hh.frame.dbobj2.findobj;

/**
 * 搜索的对象类型
 */
public enum FindObjType {
	INDEX, TABLE, VIEW, M_VIEW, FUNCTION, PROCEDURE, PACKAGE, TYPE, TRIGGER, SYNONYM, SEQUENCE, JAVA_SOURCE, JAVA_CLASS, RULE
}
