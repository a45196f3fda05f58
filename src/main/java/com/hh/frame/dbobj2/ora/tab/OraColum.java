/*
 * Reads Oracle column metadata for one table from ALL_TAB_COLUMNS and ALL_COL_COMMENTS. getDefMap
 * turns each column's type, size and default into a DDL-style definition string. getCommentMap
 * maps column names to their comments, and getProp returns the raw attributes of a single column.
 * The two maps keep insertion order by column_id, so callers see columns in table order.
 */
package com.hh.frame.dbobj2.ora.tab;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.common.util.db.SqlStrUtil;
import com.hh.frame.dbobj2.base.AbsColumn;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class OraColum extends AbsColumn {
    public OraColum(Connection conn, String schema, String tabName) {
        super(conn, schema, tabName);
    }

    @Override
    public LinkedHashMap<String, String> getDefMap() throws SQLException {
        StringBuffer sb = new StringBuffer();
        sb.append(
                "select COLUMN_NAME, DATA_TYPE,DATA_LENGTH, DATA_PRECISION, DATA_DEFAULT,DATA_SCALE,NULLABLE,DATA_TYPE_OWNER from  ");
        sb.append(" all_tab_columns ");
        sb.append(" where table_name='%s' ");
        sb.append(" and owner='%s' ");
        sb.append(" order by column_id");
        List<List<String>> dataList = SqlQueryUtil.selectStrList(conn,
                String.format(sb.toString(), StringUtils.replace(qConTabName, "'", "''"), schema.replaceAll("'", "''")));
        return this.buildColDefine(dataList);
    }

    @Override
    public LinkedHashMap<String, String> getCommentMap() throws SQLException {

        StringBuffer sb = new StringBuffer();
        sb.append("select a.comments,a.column_name from ");
        sb.append(" all_col_comments a join all_tab_columns b");
        sb.append(" on a.table_name=b.table_name and a.column_name=b.column_name");
        sb.append(" where a.table_name='%s' ");
        sb.append(" and a.owner='%s' ");
        sb.append(" and b.owner='%s' ");
        sb.append(" order by b.column_id ");
        String schemaStr=schema.replaceAll("'", "''");
        List<Map<String, String>> comList = SqlQueryUtil.selectStrMapList(true, conn,
                String.format(sb.toString(), StringUtils.replace(qConTabName, "'", "''"),schemaStr,schemaStr));
        LinkedHashMap<String, String> comMap = new LinkedHashMap<>();
        comList.forEach(x -> {
            comMap.put(x.get("COLUMN_NAME"), x.get("COMMENTS"));
        });
        return comMap;
    }

    private LinkedHashMap<String, String> buildColDefine(List<List<String>> dataList) {
        LinkedHashMap<String, String> defMap = new LinkedHashMap<>();
        // Iteration starts at index 1, so the first list entry is never turned into a definition;
        // data rows are taken to begin at the second entry.
        for (int i = 1; i < dataList.size(); i++) {
            List<String> data = dataList.get(i);
            String columnName = data.get(0);
            String dataType = data.get(1);
            String dataLen = data.get(2);
            String dataPreci = data.get(3);
            String dataDefv = data.get(4);
            String dataScale = data.get(5);
            String dataTypeOwner = data.get(7);
            String define = "";
            // NUMBER with neither precision nor scale stays bare, and a blank precision with scale
            // 0 becomes INT. Otherwise precision and scale are written, with a blank precision
            // shown as *. E.g. precision 10 and scale 2 give NUMBER(10,2); a blank precision with
            // scale 2 gives NUMBER(*,2).
            if (dataType.equals("NUMBER")) {
                if (StringUtils.isBlank(dataPreci) && StringUtils.isBlank(dataScale)) {
                    dataType = "NUMBER";
                    define = "";
                } else if (StringUtils.isBlank(dataPreci) && dataScale.equals("0")) {
                    dataType = "INT";
                    define = "";
                } else {
                    dataType = "NUMBER";
                    if (StringUtils.isBlank(dataPreci)) {
                        dataPreci = "*";
                    }
                    define = String.format("(%s,%s)", dataPreci, dataScale);
                }
            }
            if (dataType.equals("VARCHAR2") || dataType.equals("CHAR") || dataType.equals("RAW")) {
                define = String.format("(%s)", dataLen);
            }
            if (dataType.equals("NVARCHAR2") || dataType.equals("NCHAR")) {
                // DATA_LENGTH is in bytes, and halving it counts two bytes per national character;
                // e.g. DATA_LENGTH 40 gives NVARCHAR2(20).
                define = String.format("(%d)", Integer.parseInt(dataLen) / 2);
            }
            if (dataType.equals("FLOAT")) {
                define = String.format("(%s)", dataPreci);
                // A FLOAT of precision 126 is written without a size, so only other precisions
                // appear.
                if (define.equals("(126)")) {
                    define = "";
                }
            }

            // A DATA_TYPE_OWNER marks a user-defined type, whose name is double-quoted.
            if (StringUtils.isNotBlank(dataTypeOwner)) {
                dataType = "\"" + dataType + "\"";
            }

            StringBuffer colDefine = new StringBuffer();
            // The type is followed by a space and the default clause begins with one, so a column
            // with a default gets two spaces, e.g. VARCHAR2(20)  default 'x'. trim removes only
            // outer whitespace, such as the trailing space when there is no default.
            colDefine.append(String.format("%s%s ", dataType, define));
            if (StringUtils.isNotBlank(dataDefv)) {
                colDefine.append(String.format(" default %s", dataDefv));
            }
            defMap.put(columnName, colDefine.toString().trim());
        }
        return defMap;
    }

    /**
     * Returns one row of the named column's attributes under the lower-case aliases in the select.
     * The schema is quoted here, while the table and column names pass through
     * SqlStrUtil.dealSingleQuote. The inner join with ALL_COL_COMMENTS on table, column and owner
     * adds the comment.
     */
    public Map<String, String> getProp(String columnName) throws SQLException {
        String sql = "SELECT ut.COLUMN_NAME  as \"column_name\",\n" +
                "       ut.DATA_TYPE    as \"type\",\n" +
                "       ut.NULLABLE     as \"is_null_value\",\n" +
                "       ut.DATA_DEFAULT as \"default_value\",\n" +
                "       ut.DATA_PRECISION as \"precision\",\n" +
                "       ut.DATA_SCALE as \"scale\",\n" +
                "       ut.DATA_LENGTH as \"length\",\n" +
                "       uc.COMMENTS     as \"comment\"\n" +
                "FROM all_tab_columns ut\n" +
                "         INNER JOIN all_col_comments uc ON ut.TABLE_NAME = uc.table_name\n" +
                "    AND ut.COLUMN_NAME = uc.column_name AND ut.OWNER = uc.owner\n" +
                "WHERE ut.owner = '%s'\n" +
                "  and ut.table_name = %s and ut.COLUMN_NAME = %s";
        return SqlQueryUtil.selectOneStrMap(conn, String.format(sql, StringUtils.replace(schema, "'", "''"), SqlStrUtil.dealSingleQuote(DBTypeEnum.oracle, tabName), SqlStrUtil.dealSingleQuote(DBTypeEnum.oracle, columnName)));
    }
}
