/*
 * Parses backslash quick commands into QuickCmdBean, supplies their help text, and turns query
 * rows of string maps into rows of strings under a header row. The three static methods share no
 * state.
 */
package com.hh.frame.dbobj2.qcmd.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;

public class QuickCmdUtil {

    /**
     * 解析命令，如 "\dt EMP*" 为 dt 加模式 EMP*，"\?" 为帮助；不以反斜杠开头或名称不认识时 getCmd() 为 null
     */
    public static QuickCmdBean parseCmd(String cmd) {
        // Null input becomes empty text, and surrounding whitespace is dropped, so " \dt " parses
        // like "\dt".
        String text = StringUtils.trimToEmpty(cmd);
        if (text.equals("\\?")) {
            return new QuickCmdBean(true, null, null);
        }
        if (!text.startsWith("\\")) {
            return new QuickCmdBean(false, null, null);
        }
        // The text is split once, on the first run of whitespace. "\dt  EMP*" gives "dt" and
        // "EMP*", while "\dt" alone gives one part and a null pattern. A bare "\" gives an empty
        // name, which matches no constant.
        String[] parts = text.substring(1).split("\\s+", 2);
        String pattern = parts.length > 1 ? parts[1].trim() : null;
        // EnumUtils.getEnum returns null for a name that is not a constant, so "\DT" or "\x"
        // yields a null cmd rather than an exception.
        return new QuickCmdBean(false, EnumUtils.getEnum(QuickCmdEnum.class, parts[0]), pattern);
    }

    public static String help() {
        return "\\d [NAME]   describe table, view, sequence, or index; without NAME list relations\n" +
                "\\dn [PATTERN]   list schemas\n" +
                "\\db [PATTERN]   list tablespaces\n" +
                "\\l   list databases\n" +
                "\\du [PATTERN]   list roles\n" +
                "\\dt [PATTERN]   list tables\n" +
                "\\di [PATTERN]   list indexes\n" +
                "\\ds [PATTERN]   list sequences\n" +
                "\\df [PATTERN]   list functions\n" +
                "\\dv [PATTERN]   list views\n" +
                "\\?   show this help\n" +
                "PATTERN may use * as a wildcard, e.g. \\dt EMP*";
    }

    /**
     * 转为行：第 0 行为第一行的 key，其后最多 maxRow 行值；没有数据时为空
     */
    public static List<List<String>> mapStrToList(List<Map<String, String>> rows, int maxRow) {
        List<List<String>> list = new ArrayList<>();
        // Empty input gives an empty list with no header row.
        if (rows.isEmpty()) {
            return list;
        }
        // The header takes its key order from the first row only, and each value row uses its own
        // map's iteration order, so every row needs the same keys in the same order for the
        // columns to line up.
        list.add(new ArrayList<>(rows.get(0).keySet()));
        // With 5 rows and maxRow 3, the result holds the header plus 3 rows. A maxRow of 0 gives
        // just the header, and a negative maxRow makes subList throw.
        for (Map<String, String> row : rows.subList(0, Math.min(maxRow, rows.size()))) {
            list.add(new ArrayList<>(row.values()));
        }
        return list;
    }
}
