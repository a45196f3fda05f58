/*
 * Builds random values as text for SQL literals in test data. Apart from getUUID, every method
 * draws its randomness from getInt, and the others assemble digits, characters, dates and
 * intervals from it, often through getNumStr. No result carries surrounding quotes.
 */
package com.hh.frame.common.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * 随机数据，用于生成测试数据的 SQL 字面量
 */
public class RandomUtil {
    private static final String ENG_NUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * min 到 max 之间的整数，含两端
     */
    public static int getInt(int min, int max) {
        // nextInt excludes its upper bound, so max + 1 makes max reachable; max must be at least
        // min and below Integer.MAX_VALUE, or the bound is not above min and nextInt throws
        // IllegalArgumentException.
        return ThreadLocalRandom.current().nextInt(min, max + 1);
    }

    /**
     * 共 digits 位有效数字的小数，如 getDecimal(5) 可为 123.45；digits 为 1 时为一位整数
     */
    public static String getDecimal(int digits) {
        if (digits <= 1) {
            return getNumStr(1, true);
        }
        // The integer part gets 1 to digits-1 digits and the fraction the rest, so each side has
        // at least one digit: digits 5 with intLen 3 gives something like 123.45.
        int intLen = getInt(1, digits - 1);
        return getNumStr(intLen, true) + "." + getNumStr(digits - intLen, false);
    }

    private static LocalDateTime getDateTime() {
        // The day is capped at 28 so every month and year give a valid date; years run from 1970
        // to 2037.
        return LocalDateTime.of(getInt(1970, 2037), getInt(1, 12), getInt(1, 28), getInt(0, 23), getInt(0, 59), getInt(0, 59));
    }

    /**
     * yyyy-MM-dd
     */
    public static String getDate() {
        return getDateTime().format(DateTimeFormatter.ISO_LOCAL_DATE);
    }

    /**
     * HH:mm:ss
     */
    public static String getTime() {
        return getDateTime().format(DateTimeFormatter.ofPattern("HH:mm:ss"));
    }

    /**
     * yyyy-MM-dd HH:mm:ss，fractionDigits 大于 0 时带上相应位数的小数秒
     */
    public static String getTimestamp(int fractionDigits) {
        String time = getDateTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        return fractionDigits > 0 ? time + "." + getNumStr(fractionDigits, false) : time;
    }

    /**
     * 时间戳加时区偏移，如 2020-01-02 03:04:05 +08:00
     */
    public static String getTimestampZone(int fractionDigits) {
        int offset = getInt(-12, 14);
        // The offset is a whole number of hours from -12 to +14; -5 becomes " -05:00", with the
        // sign written on its own and the hours padded to two digits.
        return getTimestamp(fractionDigits) + String.format(" %s%02d:00", offset < 0 ? "-" : "+", Math.abs(offset));
    }

    /**
     * length 位的英文字母与数字
     */
    public static String getEngNumStr(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // The index runs 0 to 61, so every character of ENG_NUM has the same chance.
            sb.append(ENG_NUM.charAt(getInt(0, ENG_NUM.length() - 1)));
        }
        return sb.toString();
    }

    /**
     * bytes 个字节的十六进制文本
     */
    public static String getBlob(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            // Each byte becomes two uppercase hex digits, so bytes 3 gives six characters.
            sb.append(String.format("%02X", getInt(0, 255)));
        }
        return sb.toString();
    }

    /**
     * digits 位的数字串；firstNotZero 为 true 时首位不为 0
     */
    public static String getNumStr(int digits, boolean firstNotZero) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            // A leading digit of 1 to 9 keeps the number from starting with 0 when the string is
            // used as an integer part.
            sb.append(i == 0 && firstNotZero ? getInt(1, 9) : getInt(0, 9));
        }
        return sb.toString();
    }

    /**
     * 精度 precision、小数位 scale 的数值，如 NUMBER(5,2) 可为 123.45；scale 大于 precision 时整数部分为 0，
     * 小数前补 0，如 (2,4) 可为 0.0012；scale 为负时为整数
     */
    public static String getNumber(int precision, int scale) {
        if (scale <= 0) {
            // An integer with 1 to precision digits.
            return getNumStr(getInt(1, precision), true);
        }
        if (scale >= precision) {
            // Example (2,4): "0." + "00" + two random digits gives 0.00xx; when scale equals
            // precision no zeros are added, so (3,3) gives 0.xxx.
            return "0." + "0".repeat(scale - precision) + getNumStr(precision, false);
        }
        // Example (5,2): an integer part of 1 to 3 digits, then exactly 2 fraction digits, so at
        // most 999.99, which fits NUMBER(5,2).
        return getNumStr(getInt(1, precision - scale), true) + "." + getNumStr(scale, false);
    }

    /**
     * 间隔文本。kind 为 0 时为年到月，如 12-3；为 1 时为天到秒，如 5 10:20:30.123456。
     * leadingPrecision 为年或天的最多位数（为 0 时年或天为 0），secondPrecision 为小数秒的位数
     */
    public static String getInterval(int kind, int leadingPrecision, int secondPrecision) {
        String leading = leadingPrecision == 0 ? "0" : getNumStr(getInt(1, leadingPrecision), true);
        if (kind == 0) {
            // Year-to-month form: the month part is 0 to 11 and is not padded.
            return leading + "-" + getInt(0, 11);
        }
        // Any kind other than 0 takes the day-to-second form.
        String time = String.format("%s %02d:%02d:%02d", leading, getInt(0, 23), getInt(0, 59), getInt(0, 59));
        return secondPrecision > 0 ? time + "." + getNumStr(secondPrecision, false) : time;
    }

    /**
     * n 位 0/1 串
     */
    public static String getBit(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(getInt(0, 1));
        }
        return sb.toString();
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * 含 n 个子元素的 xml
     */
    public static String getXml(int n) {
        StringBuilder sb = new StringBuilder("<root>");
        for (int i = 1; i <= n; i++) {
            // n = 2 gives <root><item1>xxxxxxxx</item1><item2>xxxxxxxx</item2></root>; n of 0 or
            // less gives <root></root>.
            sb.append("<item").append(i).append(">").append(getEngNumStr(8)).append("</item").append(i).append(">");
        }
        return sb.append("</root>").toString();
    }
}
