/*
 * Quotes text for use in SQL: string literals, double-quoted identifiers, and text meant to sit
 * inside single quotes.
 */
package com.hh.frame.common.util.db;

import com.hh.frame.common.base.DBTypeEnum;

public class SqlStrUtil {

    /**
     * 转为完整的字符串字面量（含两侧单引号），如 O'X 为 'O''X'；mysql 中反斜杠也要转义；null 为 NULL
     */
    public static String dealSingleQuote(DBTypeEnum dbType, String value) {
        if (value == null) {
            return "NULL";
        }
        if (dbType == DBTypeEnum.mysql) {
            // Backslashes are doubled before the quotes, because MySQL treats a backslash in a
            // string literal as an escape by default: a\b becomes 'a\\b'.
            value = value.replace("\\", "\\\\");
        }
        return "'" + value.replace("'", "''") + "'";
    }

    /**
     * 转为带双引号的标识符，如 a"b 为 "a""b"
     */
    public static String dealDoubleQuote(DBTypeEnum dbType, String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * 转为可放在单引号内的文本，单引号加倍
     */
    public static String toProperDbObjName(String text, DBTypeEnum dbType) {
        return text.replace("'", "''");
    }
}
