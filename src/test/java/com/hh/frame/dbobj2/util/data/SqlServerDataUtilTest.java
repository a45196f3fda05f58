/*
 * Checks the literals that SqlServerDataUtil.ranData builds for SQL Server types. It does so by
 * regular expressions over repeated calls, by parsing dates, times, UUIDs and XML, and by counting
 * digits with OraDataUtilTest.digits. Unlike the Oracle literals, dates and timestamps here are
 * quoted strings with no Date or Timestamp keyword.
 */
package com.hh.frame.dbobj2.util.data;

import static com.hh.frame.dbobj2.util.data.OraDataUtilTest.digits;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;

class SqlServerDataUtilTest {

    static void check(String type, String regex) {
        for (int i = 0; i < 40; i++) {
            String value = SqlServerDataUtil.ranData(type);
            assertTrue(value.matches(regex), type + " gave " + value);
        }
    }

    /**
     * Fails unless the literal is wrapped in single quotes, then strips them so the content can be
     * parsed.
     */
    static String unquote(String literal) {
        assertTrue(literal.startsWith("'") && literal.endsWith("'"), literal);
        return literal.substring(1, literal.length() - 1);
    }

    @Test
    void stringsAndNumbersFitTheirType() {
        check("VARCHAR(7)", "'[A-Za-z0-9]{7}'");
        // max gives 20 characters, like NTEXT, and nchar without a length gives 1.
        check("nvarchar(max)", "'[A-Za-z0-9]{20}'");
        check("nchar", "'[A-Za-z0-9]'");
        check("NTEXT", "'[A-Za-z0-9]{20}'");
        // TINYINT stays within 1 to 4 and BIGINT within one or two digits.
        check("TINYINT", "[1-4]");
        check("BIGINT", "[1-9]\\d?");
        check("DECIMAL(5,2)", "[1-9]\\d{0,2}\\.\\d{2}");
        // DECIMAL without precision gives 18 digits and no fraction.
        check("DECIMAL", "[1-9]\\d{17}");
        check("MONEY", "[1-9]\\d*\\.\\d+");
        // FLOAT(24) gives 38 significant digits and SMALLMONEY 5, as counted by digits.
        assertEquals(38, digits(SqlServerDataUtil.ranData("FLOAT(24)")));
        assertEquals(5, digits(SqlServerDataUtil.ranData("SMALLMONEY")));
    }

    @Test
    void datesAndTimesAreQuotedWithoutKeyword() {
        for (int i = 0; i < 20; i++) {
            LocalDate.parse(unquote(SqlServerDataUtil.ranData("DATE")));
            LocalTime.parse(unquote(SqlServerDataUtil.ranData("TIME")));
        }
        check("DATETIME2", "'\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}'");
        check("DATETIMEOFFSET", "'\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2} [+-]\\d{2}:00'");
    }

    @Test
    void specialTypesGiveValidValues() throws Exception {
        check("BIT", "'[01]'");
        // HIERARCHYID is a path starting with a slash, holding 2 to 11 numbers each followed by a
        // slash.
        check("HIERARCHYID", "'/(\\d+/){2,11}'");
        UUID.fromString(unquote(SqlServerDataUtil.ranData("UNIQUEIDENTIFIER")));
        for (int i = 0; i < 10; i++) {
            String xml = unquote(SqlServerDataUtil.ranData("XML"));
            // Each XML value must parse as a well-formed document, or parse throws.
            DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        }
    }

    @Test
    void unknownTypeGivesNull() {
        // NUMERIC and VARBINARY are not handled, so they give the text "null".
        assertEquals("null", SqlServerDataUtil.ranData("NUMERIC(5,2)"));
        assertEquals("null", SqlServerDataUtil.ranData("VARBINARY(10)"));
    }
}
