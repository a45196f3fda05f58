/*
 * Produces the SQL text of one random value for a SQL Server column type, in the same way as the
 * Oracle variant. The size is taken from the first parentheses of the raw definition, then exact
 * names are tried in a switch, then prefix tests. Strings, dates, times, bits, UUIDs, XML and
 * hierarchy paths come back single-quoted, numbers come back bare, and anything unmatched comes
 * back as the text null.
 */
package com.hh.frame.dbobj2.util.data;

import com.hh.frame.common.util.RandomUtil;

import org.apache.commons.lang3.StringUtils;

public class SqlServerDataUtil {
    public static String ranData(String colDefine) {
        int max_precision = 38;
        String precision = StringUtils.substringBetween(colDefine, "(", ")");
        colDefine = colDefine.toUpperCase().trim();
        // Only exact names match here; a sized definition such as 'DECIMAL(10,2)' or
        // 'NVARCHAR(MAX)' falls to default, and a sized name not tested there gives null.
        switch (colDefine) {
            case "TINYINT":
                // Each integer type passes its own fixed pair of bounds to getInt.
                return RandomUtil.getInt(1, 4) + "";
            case "SMALLINT":
                return RandomUtil.getInt(1, 12) + "";
            case "INT":
            case "INTEGER":
                return RandomUtil.getInt(1, 28) + "";
            case "BIGINT":
                return RandomUtil.getInt(1, 60) + "";
            case "REAL":
            case "MONEY":
            case "SMALLMONEY":
                return RandomUtil.getDecimal(5);
            case "DATE":
                return "'" + RandomUtil.getDate() + "'";
            case "TIME":
                return "'" + RandomUtil.getTime() + "'";
            case "DATETIME":
            case "DATETIME2":
            case "SMALLDATETIME":
                // All three datetime names get fractional precision 0.
                return "'" + RandomUtil.getTimestamp(0) + "'";
            case "DATETIMEOFFSET":
                return "'" + RandomUtil.getTimestampZone(0) + "'";
            case "IMAGE":
            case "SQL_VARIANT":
                return  "'" + RandomUtil.getEngNumStr(20) + "'";
            case "BIT":
                return "'" + RandomUtil.getBit(1) + "'";
            case "HIERARCHYID":
                // The loop runs level + 1 times, so level 2 yields three segments such as
                // '/4/7/2/'; the path starts and ends with a slash.
                int level = RandomUtil.getInt(1, 10);
                StringBuffer sb=new StringBuffer();
                sb.append("/");
                for (int i = 0; i <= level; i++) {
                    sb.append(RandomUtil.getInt(1,10));
                    sb.append("/");
                }
                return "'"+sb.toString()+"'";
            case "UNIQUEIDENTIFIER":
                return "'" + RandomUtil.getUUID() + "'";
            case "XML":
                return "'" + RandomUtil.getXml(RandomUtil.getInt(1,10)) + "'";
            default:
                // TEXT, NTEXT and SYSNAME reach this branch only by prefix, since the switch has
                // no case for them; each asks for a string of length 20.
                if (StringUtils.startsWithAny(colDefine, "TEXT", "NTEXT", "SYSNAME")) {
                    return "'" + RandomUtil.getEngNumStr(20) + "'";
                } else if (StringUtils.startsWithAny(colDefine, "DECIMAL")) {
                    // Bare DECIMAL uses precision 18; DECIMAL(10) goes to getNumStr(10, true) and
                    // DECIMAL(10,2) goes to getNumber(10, 2).
                    if (precision == null) {
                        return RandomUtil.getNumStr(18, true);
                    } else {
                        String[] split = precision.split(",");
                        if (split.length == 1) {
                            int p = Integer.parseInt(split[0]);
                            return RandomUtil.getNumStr(p, true);
                        } else {
                            int p = Integer.parseInt(split[0]);
                            int s = Integer.parseInt(split[1]);
                            return RandomUtil.getNumber(p, s);
                        }
                    }
                } else if (StringUtils.startsWithAny(colDefine, "FLOAT")) {
                    // Any FLOAT size is ignored here and max_precision, 38, is used.
                    return RandomUtil.getDecimal(max_precision);
                } else if (StringUtils.startsWithAny(colDefine, "VARCHAR", "CHAR", "NCHAR", "NVARCHAR")) {
                    // Length defaults to 1 when no size is given. Size MAX gets 20 characters, as
                    // TEXT and NTEXT do.
                    int len = 1;
                    if ("MAX".equalsIgnoreCase(precision)) {
                        len = 20;
                    } else if (precision != null) {
                        len = Integer.parseInt(precision);
                    }
                    return "'" + RandomUtil.getEngNumStr(len) + "'";
                }
        }
        return "null";
    }
}
