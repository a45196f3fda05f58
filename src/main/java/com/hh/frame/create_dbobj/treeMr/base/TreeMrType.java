/*
 * Object tree node kinds; Db2Table.getAllConstraint checks for FOREIGN_KEY.
 */
package com.hh.frame.create_dbobj.treeMr.base;

/**
 * 对象树节点类型
 */
public enum TreeMrType {
    FOREIGN_KEY
}
