/*
 * parseCmd matches the text after the backslash against these constant names exactly and
 * case-sensitively.
 */
package com.hh.frame.dbobj2.qcmd.core;

/**
 * 快捷命令，写作反斜杠加名称，如 \dt
 */
public enum QuickCmdEnum {
    d, dn, db, l, du, dt, di, ds, df, dv
}
