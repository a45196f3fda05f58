/*
 * Turns an Oracle column type definition into the SQL text of one random value for that type. The
 * single method reads any size or precision between the first pair of parentheses before
 * upper-casing the definition. It then tries exact type names in a switch and, failing those, a
 * chain of prefix tests. Results are ready-to-embed literals: bare numbers, quoted strings, or
 * DATE and TIMESTAMP typed literals. The text null is returned when no branch matches, and value
 * generation is delegated to RandomUtil.
 */
package com.hh.frame.dbobj2.util.data;

import com.hh.frame.common.util.RandomUtil;

import org.apache.commons.lang3.StringUtils;

public class OraDataUtil {
    public static String ranData(String colDefine) {
        // Fallback precision for NUMBER without a size, for the '*' precision in NUMBER(*,s) and
        // for FLOAT without a size.
        int max_precision = 38;
        // Taken from the raw definition, so 'NUMBER(10,2)' gives '10,2' and 'VARCHAR2(50)' gives
        // '50'; with no parentheses this is null.
        String precision = StringUtils.substringBetween(colDefine, "(", ")");
        colDefine = colDefine.toUpperCase().trim();
        // Only bare names match here; any definition with a size, such as 'CHAR(5)', goes on to
        // the prefix tests in default.
        switch (colDefine) {
        case "INT":
        case "INTEGER":
        case "LONG":
            return RandomUtil.getInt(1, 1024 * 1024 * 1024) + "";
        case "BINARY_FLOAT":
        case "REAL":
            return RandomUtil.getDecimal(6);
        case "BINARY_DOUBLE":
        case "DOUBLE":
            return RandomUtil.getDecimal(16);
        case "DATE":
            return "Date '" + RandomUtil.getDate() + "'";
        case "CLOB":
        case "NCLOB":
        case "TEXT":
            return "'" + RandomUtil.getEngNumStr(20) + "'";
        case "LONG RAW":
        case "BLOB":
            return "'" + RandomUtil.getBlob(20) + "'";
        default:
            // The 'VARCHAR' prefix also covers VARCHAR2, and a definition without a size asks for
            // a string of length 1.
            if (StringUtils.startsWithAny(colDefine, "VARCHAR", "VARCHAR2", "CHAR", "NCHAR", "NVARCHAR2")) {
                int len = 1;
                if (precision != null) {
                    len = Integer.parseInt(precision);
                }
                return "'" + RandomUtil.getEngNumStr(len) + "'";
            } else if (StringUtils.startsWithAny(colDefine, "NUMBER", "DECIMAL", "NUMERIC")) {
                if (precision == null) {
                    // Without a size, NUMBER gets a decimal of max_precision digits, while DECIMAL
                    // and NUMERIC get an integer.
                    if(colDefine.startsWith("NUMBER")){
                        return RandomUtil.getDecimal(max_precision);
                    }else{
                        return RandomUtil.getInt(1, 1024 * 1024 * 1024) + "";
                    }
                } else {
                    String[] split = precision.split(",");
                    // The '*' precision, as in NUMBER(*,2), is read as 38, so that case ends in
                    // getNumber(38, 2).
                    if ("*".equals(split[0])) {
                        split[0] = String.valueOf(max_precision);
                    }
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
                if (precision != null) {
                    // binary precision to decimal digits (log10(2))
                    int p = (int) (Integer.parseInt(precision) * 0.30103) + 1;
                    // FLOAT(126) gives 126 * 0.30103 = 37.9, truncated to 37, plus one for 38
                    // digits; FLOAT(10) gives 3 + 1 = 4.
                    return RandomUtil.getDecimal(p);
                } else {
                    return RandomUtil.getDecimal(max_precision);
                }
            } else if (StringUtils.startsWithAny(colDefine, "TIMESTAMP", "DATETIME")) {
                // Precision comes from the first parentheses, so 'TIMESTAMP(3) WITH TIME ZONE'
                // gives 3; without parentheses the fraction precision is 0.
                if (colDefine.contains("WITH TIME ZONE")) {
                    if (precision == null) {
                        return "Timestamp '" + RandomUtil.getTimestampZone(0) + "'";
                    } else {
                        return "Timestamp '" + RandomUtil.getTimestampZone(Integer.parseInt(precision)) + "'";
                    }
                } else {
                    if (precision == null) {
                        return "Timestamp '" + RandomUtil.getTimestamp(0) + "'";
                    } else {
                        return "Timestamp '" + RandomUtil.getTimestamp(Integer.parseInt(precision)) + "'";
                    }
                }
            } else if (StringUtils.startsWithAny(colDefine, "INTERVAL")) {
                if (colDefine.contains("DAY")) {
                    // Splitting 'INTERVAL DAY(3) TO SECOND(2)' on TO gives day precision 3 from
                    // the left part and second precision 2 from the right; the defaults are 2 and
                    // 6.
                    String[] tos = colDefine.split("TO");
                    String dayPre = StringUtils.substringBetween(tos[0], "(", ")");
                    String secondPre = StringUtils.substringBetween(tos[1], "(", ")");
                    int second = secondPre == null ? 6 : Integer.parseInt(secondPre);
                    if (dayPre == null) {
                        return "'" + RandomUtil.getInterval(1, 2, second) + "'";
                    } else {
                        return "'" + RandomUtil.getInterval(1, Integer.parseInt(dayPre), second) + "'";
                    }
                } else if (colDefine.contains("YEAR")) {
                    // YEAR TO MONTH uses the first parentheses as the year precision, default 2.
                    // An INTERVAL naming neither DAY nor YEAR falls through to null.
                    return "'" + RandomUtil.getInterval(0, precision == null ? 2 : Integer.parseInt(precision), 0) + "'";
                }
            } else if (StringUtils.startsWithAny(colDefine, "RAW", "LONG RAW", "VARBINARY")) {
                // A size in parentheses is needed here; the byte length is drawn by getInt between
                // 1 and that size.
                return "'" + RandomUtil.getBlob(RandomUtil.getInt(1, Integer.parseInt(precision))) + "'";
            }
        }
        return "null";
    }
}
