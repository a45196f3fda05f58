/*
 * Runs a name-resolution script against an Oracle connection and turns its printed output into a
 * FindObjModel. The script text is read once from the classpath resource all_find.sql in the
 * static block. getFindObj fills the template's %s with the escaped search string, runs it through
 * ProcRunTool, and reads the owner, name, sub-name and a numeric kind from fixed lines of the
 * output. getEnum then maps that numeric kind onto FindObjType.
 */
package com.hh.frame.dbobj2.findobj.oracle;

import com.hh.frame.common.util.ClassLoadUtil;
import com.hh.frame.dbobj2.findobj.FindObjModel;
import com.hh.frame.dbobj2.findobj.FindObjType;
import com.hh.frame.sqlwin.ProcRunTool;

import java.sql.Connection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * <p><b>Title:</b><i>OrcFindObjUtil</i></p>
 * <p><b>Description:</b><i>oracle寻找工具集类，可以获取对象的属性</i></p>
 */
public class OrcFindObjUtil {

    /**
     * Format template shared by every call; its %s receives the search text.
     */
    private static String findSql;

    static {
        try {
            if (StringUtils.isBlank(findSql)) {
                findSql = ClassLoadUtil.loadTextRes(OrcFindObjUtil.class, "all_find.sql");
            }
        } catch (Exception e) {
            // A load failure is only printed, so the class still initialises and findSql stays
            // unset.
            e.printStackTrace();
        }
    }

    /**
     * <b>Description:</b><i>获取模糊匹配的objects属性</i>
     *
     * @param searchStr 搜索内容
     *
     * @param conn 数据库连接
     *
     * @return FindObjModel
     *
     * @throws Exception
     */
    public static FindObjModel getFindObj(String searchStr, Connection conn) throws Exception {
        //单引号转义后再拼入过程块
        String quotedStr = searchStr == null ? null : searchStr.replace("'", "''");
        // Single quotes were doubled first, so O'Brien is spliced in as O''Brien and cannot end
        // the script's string literal.
        ProcRunTool curProcRun = new ProcRunTool(conn, String.format(findSql, quotedStr));//调用存储过程工具类
        List<String> list = curProcRun.procRun();//全部输出的内容
        // A first line of "not found", or no output at all, yields null instead of a model.
        if (list.isEmpty() || list.get(0).equals("not found")) return null;

        String schema = "";
        String name = "";
        String subName = "";
        FindObjType type = null;

        // Each line is read as "label:value" and only the text after the label is kept, e.g.
        // schema:HR gives HR.
        schema = list.get(0).split("schema:")[1];//获得所有者
        type = getEnum(Integer.parseInt(list.get(2).split("part1_type:")[1]));//获得对象类型

        // For routines the object name comes from the part2 line. For other kinds part1 is the
        // name, and part2 becomes the sub-name when a fourth line exists. E.g. the lines
        // schema:HR, part1:EMP, part1_type:2 give TABLE EMP with an empty sub-name.
        if (type == FindObjType.FUNCTION || type == FindObjType.PROCEDURE) {
            name = list.get(3).split("part2:")[1];
        } else {
            name = list.get(1).split("part1:")[1];
            if (list.size() > 3) {
                subName = list.get(3).split("part2:")[1];
            }
        }
        return new FindObjModel(schema, searchStr, name, subName, type);
    }

    /**
     * <p><b>Description:</b><i>返回一个确定的枚举类型</i></p>
     *
     * @param type 数值
     *
     * @return FindObjType 枚举数值
     */
    private static FindObjType getEnum(int type) {
        // Codes not listed return null, which getFindObj handles like any non-routine kind.
        switch (type) {
            case 1:
                return FindObjType.INDEX;
            case 2:
                return FindObjType.TABLE;
            case 4:
                return FindObjType.VIEW;
            case 5:
                return FindObjType.SYNONYM;
            case 6:
                return FindObjType.SEQUENCE;
            case 7:
                return FindObjType.PROCEDURE;
            case 8:
                return FindObjType.FUNCTION;
            case 9:
                return FindObjType.PACKAGE;
            case 12:
                return FindObjType.TRIGGER;
            case 13:
                return FindObjType.TYPE;
            case 28:
                return FindObjType.JAVA_SOURCE;
            case 29:
                return FindObjType.JAVA_CLASS;
            default:
                return null;
        }
    }
}
