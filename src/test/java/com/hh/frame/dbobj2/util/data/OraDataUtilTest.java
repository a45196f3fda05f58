/*
 * Checks the SQL literals that OraDataUtil.ranData builds for Oracle column types. Because the
 * values are random, each type is tried many times and matched against a regular expression or
 * parsed as a date. digits is also imported by SqlServerDataUtilTest.
 */
package com.hh.frame.dbobj2.util.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.Test;

class OraDataUtilTest {

    /** Runs ranData often enough to meet several random values, checking each against the pattern. */
    static void check(String type, String regex) {
        for (int i = 0; i < 40; i++) {
            String value = OraDataUtil.ranData(type);
            assertTrue(value.matches(regex), type + " gave " + value);
        }
    }

    static int digits(String number) {
        // Counts significant digits: every non-digit such as the point or sign is removed, then
        // the leading zeros. For example "0.0012" gives 2 and "123.45" gives 5.
        return number.replaceAll("\\D", "").replaceFirst("^0+", "").length();
    }

    @Test
    void stringsAndBinariesAreQuotedWithTheirLength() {
        // A declared length is used as is, CHAR without one gives 1 character and CLOB 20. BLOB
        // gives 40 hex digits, and RAW(4) gives 1 to 4 hex pairs.
        check("VARCHAR2(10)", "'[A-Za-z0-9]{10}'");
        check("char", "'[A-Za-z0-9]'");
        check("NVARCHAR2(3)", "'[A-Za-z0-9]{3}'");
        check("CLOB", "'[A-Za-z0-9]{20}'");
        check("BLOB", "'[0-9A-F]{40}'");
        check("RAW(4)", "'([0-9A-F]{2}){1,4}'");
    }

    @Test
    void numbersKeepPrecisionAndScale() {
        check("INTEGER", "[1-9]\\d*");
        check("NUMBER(5)", "[1-9]\\d{4}");
        // NUMBER(6,2) leaves 6-2=4 digits at most before the point.
        check("NUMBER(6,2)", "[1-9]\\d{0,3}\\.\\d{2}");
        // With * as precision, 38 is assumed, so 36 digits may precede the point.
        check("NUMBER(*,2)", "[1-9]\\d{0,35}\\.\\d{2}");
        // Scale 4 above precision 2 gives two leading zeros after the point, as in 0.0037.
        check("NUMBER(2,4)", "0\\.00\\d{2}");
        check("DECIMAL", "[1-9]\\d*");
        for (String type : new String[]{"NUMBER", "FLOAT(126)", "BINARY_FLOAT"}) {
            String value = OraDataUtil.ranData(type);
            assertTrue(value.matches("[1-9]\\d*\\.\\d+"), value);
            // Unconstrained NUMBER and FLOAT(126) give 38 digits and BINARY_FLOAT 6, counted with
            // the point removed.
            assertEquals(type.equals("BINARY_FLOAT") ? 6 : 38, value.replace(".", "").length(), type);
        }
        assertTrue(Integer.parseInt(OraDataUtil.ranData("INT")) <= 1024 * 1024 * 1024);
    }

    @Test
    void datesTimestampsAndIntervalsHaveTheirForms() {
        for (int i = 0; i < 20; i++) {
            String date = OraDataUtil.ranData("DATE");
            // DATE comes as Date '...'. The quoted part must be an ISO date, or parse throws and
            // fails the test.
            LocalDate.parse(date.substring("Date '".length(), date.length() - 1));
            String ts = OraDataUtil.ranData("TIMESTAMP(3)");
            LocalDateTime.parse(ts.substring("Timestamp '".length(), ts.length() - 1), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS"));
        }
        check("TIMESTAMP", "Timestamp '\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}'");
        // Offsets are whole hours, and precision 6 gives six fractional digits.
        check("TIMESTAMP(6) WITH TIME ZONE", "Timestamp '\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{6} [+-]\\d{2}:00'");
        check("INTERVAL DAY(3) TO SECOND(2)", "'[1-9]\\d{0,2} ([01]\\d|2[0-3]):[0-5]\\d:[0-5]\\d\\.\\d{2}'");
        // Without precisions, the day part has at most 2 digits and the seconds 6 fractional
        // digits.
        check("INTERVAL DAY TO SECOND", "'[1-9]\\d? ([01]\\d|2[0-3]):[0-5]\\d:[0-5]\\d\\.\\d{6}'");
        check("INTERVAL YEAR(4) TO MONTH", "'[1-9]\\d{0,3}-([0-9]|1[01])'");
        // A leading precision of 0 forces the day or year part to 0, and fractional precision 0
        // drops the fraction.
        check("INTERVAL DAY(0) TO SECOND(0)", "'0 ([01]\\d|2[0-3]):[0-5]\\d:[0-5]\\d'");
        check("INTERVAL YEAR(0) TO MONTH", "'0-([0-9]|1[01])'");
    }

    @Test
    void unknownTypeGivesNull() {
        // Unhandled types, including a bare INTERVAL with no DAY or YEAR part, give the text
        // "null" rather than a Java null.
        assertEquals("null", OraDataUtil.ranData("XMLTYPE"));
        assertEquals("null", OraDataUtil.ranData("INTERVAL"));
    }
}
