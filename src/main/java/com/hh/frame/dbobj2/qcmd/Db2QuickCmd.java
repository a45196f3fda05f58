/*
 * Answers backslash quick commands against a DB2 connection by querying the SYSCAT, SYSIBM and
 * SYSIBMADM catalog views, and returns each answer as CmdRs results that hold a title, rows and an
 * optional description. Each *_data override builds one query and passes it to SqlQueryUtil with a
 * row cap. When the command carries a pattern, the query gets a name filter, with * turned into
 * the LIKE wildcard. Without one, the object listings fall back to the schema read once at
 * construction. The d command does the most: without a pattern it lists the schema's tables,
 * sequences and views, and with one it finds each matching object in any schema and describes it
 * through the type-specific helpers. SQL failures are caught and put into the result's description
 * instead of being thrown.
 */
package com.hh.frame.dbobj2.qcmd;

import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;
import com.hh.frame.dbobj2.db2.Db2Table;
import com.hh.frame.dbobj2.qcmd.core.CmdRs;
import com.hh.frame.dbobj2.qcmd.core.QuickCmdEnum;
import com.hh.frame.dbobj2.qcmd.core.QuickCmdUtil;
import com.hh.frame.sqlwin.util.SqlWinUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Uses the connection and parsed command held by the base class, and every query here runs on that
 * one connection.
 */
public class Db2QuickCmd extends BaseQuickCmd {

    /**
     * The connection's current schema at construction time, trimmed, so a later change of schema
     * on the connection is not seen. It is the default filter for d, dt, di, ds, df and dv when no
     * pattern is given.
     */
    private final String schema;

    public Db2QuickCmd(Connection conn, String cmd) throws Exception {
        super(conn, cmd);
        schema = SqlWinUtil.getCurrSchema(conn).trim();
    }

    /**
     * Doubles each single quote so a value can sit inside a quoted SQL literal built with
     * String.format; e.g. O'BRIEN becomes O''BRIEN. A null is returned unchanged.
     */
    private static String sqlStr(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    protected List<CmdRs> d_data(int maxRow, int maxSet) {
        List<CmdRs> list = new ArrayList<>();
        // A blank pattern (null, empty or only spaces) means plain d, which gives one result
        // listing the current schema's objects.
        if(StringUtils.isBlank(cmdbean.getPattern())){
            //显示当前的schema中的所有的可以显示的对象
            CmdRs cmdRs = new CmdRs();
            cmdRs.setTitle("List of relations");
            try {
                // The union merges tables (TYPE 'T'), sequences (SEQTYPE 'S') and views (a
                // constant 'V') under shared column names, so the outer schema filter and ordering
                // apply to all three. Sorting by type groups them as S, then T, then V.
                String sql = "SELECT * FROM (\n" +
                        "select TABNAME name,OWNER ,OWNERTYPE,TYPE ,DEFINER, TABSCHEMA schema FROM SYSCAT.TABLES WHERE TYPE='T' \n" +
                        "union\n" +
                        "select SEQNAME name,OWNER ,OWNERTYPE ,SEQTYPE type ,DEFINER, SEQSCHEMA schema FROM SYSCAT.SEQUENCES AS s WHERE SEQTYPE = 'S'\n" +
                        "union\t\t \n" +
                        "select VIEWNAME name,OWNER ,OWNERTYPE ,'V' TYPE,DEFINER, VIEWSCHEMA schema from SYSCAT.VIEWS)\n" +
                        "where schema = '%s' ORDER BY type, name";
                // The listing is capped at maxRow rows, and the schema is escaped before it is
                // formatted into the literal.
                cmdRs.setData(SqlQueryUtil.selectLinesStrList(true, conn, String.format(sql,sqlStr(this.schema)),maxRow));
            } catch (SQLException e) {
                // On failure the result keeps its title but has no rows and carries the error text
                // as its description, so the caller still gets exactly one entry.
                cmdRs.setData(new ArrayList<>());
                cmdRs.setDes(e.toString());
            }
            list.add(cmdRs);
        }else{
            try {
                // The * in the pattern becomes the LIKE wildcard % and quotes are doubled; e.g.
                // EMP* matches EMP and EMPLOYEE in every schema, because this query has no schema
                // filter. An underscore in the pattern keeps its LIKE meaning of any single
                // character.
                String pattern = cmdbean.getPattern().replace("*", "%").replace("'", "''");
                // Indexes join the union here, so one name can match several objects of different
                // kinds, and each becomes its own result. The loop below reads the columns by
                // position in the order schema, name, type.
                String sql = " SELECT * FROM (\n" +
                        "select TABSCHEMA schema, TABNAME name, TYPE FROM SYSCAT.TABLES WHERE TYPE='T' \n" +
                        "union\n" +
                        "select SEQSCHEMA schema,SEQNAME name, SEQTYPE type  FROM SYSCAT.SEQUENCES AS s WHERE SEQTYPE = 'S'\n" +
                        "union\n" +
                        "select VIEWSCHEMA schema,VIEWNAME name, 'V' TYPE from SYSCAT.VIEWS\n" +
                        "union\n" +
                        "SELECT INDSCHEMA ,INDNAME ,'I' TYPE FROM SYSCAT.INDEXES)\n" +
                        "WHERE name like '%s'";
                // maxSet caps how many matched objects are described, while maxRow later caps the
                // rows shown for each one.
                List<List<String>> resList = SqlQueryUtil.selectLinesStrList(true, conn, String.format(sql, pattern),maxSet);
                // Starts at index 1, so the first row of the result is skipped; each remaining row
                // is one matched object.
                for (int i = 1; i < resList.size(); i++) {
                    List<String> item = resList.get(i);
                    String schemaName = item.get(0);
                    String objName = item.get(1);
                    String type = item.get(2);
                    CmdRs cmdRs = new CmdRs();
                    cmdRs.setTitle(getTitle(type,schemaName,objName));
                    // The type is trimmed before dispatch. Tables get their columns plus a text
                    // describing indexes and constraints, while the other kinds get only a column
                    // or attribute listing.
                    switch (type.trim()){
                        case "T":
                            cmdRs.setData(getAllColumn(maxRow,schemaName,objName));
                            cmdRs.setDes(getTableDes(conn,schemaName,objName));
                            break;
                        case "V":
                            cmdRs.setData(getViewColumn(conn,maxRow,schemaName,objName));
                            break;
                        case "I":
                            cmdRs.setData(getIndexColumn(conn,maxRow,schemaName,objName));
                            break;
                        case "S":
                            cmdRs.setData(getSequenceColumn(conn,maxRow,schemaName,objName));
                            break;
                        default:
                            throw new IllegalStateException("Unexpected value: " + type.trim());
                    }
                    list.add(cmdRs);
                }
            } catch (SQLException e) {
                // The results collected before the failure are still returned, followed by one
                // with empty data and the error text.
                e.printStackTrace();
                list.add(CmdRs.getEmpty(e.toString(), getTitle(QuickCmdEnum.d)));
            }
        }
        return list;
    }

    /**
     * dn, db, du, dt, di, ds, df and dv all follow one shape: a titled result filled by one
     * helper, where an SQLException becomes empty rows plus the error text in the description.
     */
    @Override
    protected CmdRs dn_data(int maxRow) {
        CmdRs cmdRs = new CmdRs();
        cmdRs.setTitle(getTitle(QuickCmdEnum.dn));
        try {
            cmdRs.setData(getSchemas(maxRow));
        } catch (SQLException e) {
            cmdRs.setData(new ArrayList<>());
            cmdRs.setDes(e.toString());
        }
        return cmdRs;
    }

    @Override
    protected CmdRs db_data(int maxRow) {
        CmdRs cmdRs = new CmdRs();
        cmdRs.setTitle(getTitle(QuickCmdEnum.db));
        try {
            cmdRs.setData(getTableSpaces(maxRow));
        } catch (SQLException e) {
            cmdRs.setData(new ArrayList<>());
            cmdRs.setDes(e.toString());
        }
        return cmdRs;
    }

    @Override
    protected CmdRs l_data(int maxRow) {
        // The database is never queried for \l; an empty result with a fixed message that the
        // command is unsupported is returned.
        return CmdRs.getEmpty("此数据库不支持\\l命令！",getTitle(QuickCmdEnum.l));
    }

    @Override
    protected CmdRs du_data(int maxRow) {
        CmdRs cmdRs = new CmdRs();
        cmdRs.setTitle(getTitle(QuickCmdEnum.du));
        try {
            cmdRs.setData(getUsers(maxRow));
        } catch (SQLException e) {
            cmdRs.setData(new ArrayList<>());
            cmdRs.setDes(e.toString());
        }
        return cmdRs;
    }


    @Override
    protected CmdRs dt_data(int maxRow) {
        CmdRs cmdRs = new CmdRs();
        cmdRs.setTitle(getTitle(QuickCmdEnum.dt));
        try {
            cmdRs.setData(getTables(maxRow));
        } catch (SQLException e) {
            cmdRs.setData(new ArrayList<>());
            cmdRs.setDes(e.toString());
        }
        return cmdRs;
    }

    @Override
    protected CmdRs di_data(int maxRow) {
        CmdRs cmdRs = new CmdRs();
        cmdRs.setTitle(getTitle(QuickCmdEnum.di));
        try {
            cmdRs.setData(getIndexs(maxRow));
        } catch (SQLException e) {
            cmdRs.setData(new ArrayList<>());
            cmdRs.setDes(e.toString());
        }
        return cmdRs;
    }

    @Override
    protected CmdRs ds_data(int maxRow) {
        CmdRs cmdRs = new CmdRs();
        cmdRs.setTitle(getTitle(QuickCmdEnum.ds));
        try {
            cmdRs.setData(getSequences(maxRow));
        } catch (SQLException e) {
            cmdRs.setData(new ArrayList<>());
            cmdRs.setDes(e.toString());
        }
        return cmdRs;
    }

    @Override
    protected CmdRs df_data(int maxRow) {
        CmdRs cmdRs = new CmdRs();
        cmdRs.setTitle(getTitle(QuickCmdEnum.df));
        try {
            cmdRs.setData(getFunctions(maxRow));
        } catch (SQLException e) {
            cmdRs.setData(new ArrayList<>());
            cmdRs.setDes(e.toString());
        }
        return cmdRs;
    }

    @Override
    protected CmdRs dv_data(int maxRow) {
        CmdRs cmdRs = new CmdRs();
        cmdRs.setTitle(getTitle(QuickCmdEnum.dv));
        try {
            cmdRs.setData(getViews(maxRow));
        } catch (SQLException e) {
            cmdRs.setData(new ArrayList<>());
            cmdRs.setDes(e.toString());
        }
        return cmdRs;
    }

    /**
     * Builds a heading for one d match such as Table "APP.ORDERS". When a schema is present it is
     * trimmed and joined to the name with a dot; otherwise only the quoted name is used, so type
     * "V", schema null and name "V1" give View "V1". An unknown type gives an empty title.
     */
    private String getTitle(String type, String schemaName, String objName) {
        String suffix;
        if(StringUtils.isEmpty(schemaName)){
            suffix = objName+"\"";
        }else{
            suffix = schemaName.trim()+"."+objName+"\"";
        }
        switch (type){
            case "T":
                return "Table \""+suffix;
            case "V":
                return "View \""+suffix;
            case "I":
                return "Index \""+suffix;
            case "S":
                return "Sequence \""+suffix;
            default:
                return "";
        }
    }

    /**
     * Lists one table's columns in COLNO order, limited to maxRow rows. Both names are escaped and
     * must match the catalog exactly, including case.
     */
    public List<List<String>> getAllColumn(int maxRow, String schema, String tabName) throws SQLException {
        String sql = "select colname   as column_name,\n" +
                "       TABNAME   as table_name,\n" +
                "       TABSCHEMA as table_schema,\n" +
                "       TYPENAME  as column_type,\n" +
                "       LENGTH,\n" +
                "       scale,\n" +
                "       COLNO as col_no,\n" +
                "       DEFAULT as default_value,\n" +
                "       nulls     as is_null_value,\n" +
                "       REMARKS   as comment\n" +
                "from SYSCAT.COLUMNS\n" +
                "where TABSCHEMA = '%s'\n" +
                "  and TABNAME = '%s'\n" +
                " order by COLNO";
        return SqlQueryUtil.selectLinesStrList(true, conn, String.format(sql,sqlStr(schema),sqlStr(tabName)),maxRow);
    }

    /**
     * Builds the description shown under a table's column listing, with sections for indexes,
     * check constraints and foreign keys. Each section is written only when it has entries, so a
     * table with none of them returns an empty string. Index and foreign-key data come from
     * Db2Table, and check constraints from SYSCAT.CHECKS.
     */
    private String getTableDes(Connection conn,String schemaName,String tableName) throws SQLException {
        StringBuilder res = new StringBuilder();
        Db2Table db2Table = new Db2Table(conn, schemaName, tableName);
        //索引
        List<Map<String, String>> allIndex = db2Table.getAllIndex();
        if(allIndex.size()>0){
            res.append("Indexes:\n");
            for (Map<String, String> item : allIndex) {
                String columns = item.get("column_name");
                // Turns the column list into a comma list by replacing each + and dropping the
                // leading separator; e.g. "+ID+NAME" becomes ",ID,NAME" and then "ID,NAME".
                columns = columns.replace("+", ",").substring(1);
                res.append("    \"").append(item.get("index_name")).append("\"")
                        .append(" (").append(columns).append(")\n");
            }
        }
        //检查约束
        List<Map<String, String>> checkConstraints = getCkConstraints(schemaName, tableName);
        if(checkConstraints.size()>0){
            res.append("Check constraints:\n");
            for (Map<String, String> item : checkConstraints) {
                // Each check is written as "NAME" CHECK (text), using the stored condition text as
                // it is.
                res.append("    \"").append(item.get("constname")).append("\" CHECK ");
                res.append("(").append(item.get("text")).append(")\n");
            }
        }
        //外键约束
        List<Map<String, String>> foreConstraints = db2Table.getAllConstraint(TreeMrType.FOREIGN_KEY);
        if(foreConstraints.size()>0){
            res.append("Foreign-key constraints:\n");
            for (Map<String, String> item : foreConstraints) {
                String constName = item.get("constraint_name");
                // Each foreign key needs a separate lookup for its own and referenced column lists
                // and the referenced table. The name is unique only within its table, so the table
                // is part of the lookup.
                String sql = "select FK_COLNAMES , REFTABNAME ,PK_COLNAMES from SYSCAT.REFERENCES  where constname = '%s' and tabschema = '%s' and tabname = '%s'";
                // Reads a single row for the constraint. The two column lists are trimmed, and the
                // referenced table is written without its schema, so a line reads like "FK1"
                // FOREIGN KEY  (DEPTID) REFERENCES DEPT(ID).
                Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, String.format(sql, sqlStr(constName), sqlStr(schemaName), sqlStr(tableName)));

                res.append("    \"").append(constName).append("\" FOREIGN KEY ");
                res.append(" (").append(map.get("fk_colnames").trim()).append(")");
                res.append(" REFERENCES ").append(map.get("reftabname"));
                res.append("(").append(map.get("pk_colnames").trim()).append(")\n");
            }
        }
        return res.toString();
    }

    /**
     * Returns the name and condition text of each check constraint on one table, with no row limit
     * applied.
     */
    private List<Map<String, String>> getCkConstraints(String schemaName, String tabName) throws SQLException {
        String sql = "SELECT \n" +
                "CONSTNAME,\n" +
                "TEXT \n" +
                "FROM SYSCAT.CHECKS \n" +
                "WHERE TABSCHEMA = '%s' \n" +
                "AND TABNAME = '%s' ";
        return SqlQueryUtil.selectStrMapList(conn, String.format(sql,sqlStr(schemaName),sqlStr(tabName)));
    }

    /**
     * Views take their columns from Db2Table instead of a direct SYSCAT.COLUMNS query; the map
     * rows are converted to the list-of-rows form and cut at maxRow.
     */
    private List<List<String>> getViewColumn(Connection conn, int maxRow, String schema, String viewName) throws SQLException {
        Db2Table db2Table = new Db2Table(conn, schema, viewName);
        return QuickCmdUtil.mapStrToList(db2Table.getAllColumn(),maxRow);
    }

    /**
     * First finds the index's table, with the table's own schema, and column list by index name
     * and creator, then lists only those table columns, ordered by column name rather than their
     * position in the index.
     */
    private List<List<String>> getIndexColumn(Connection conn, int maxRow, String schema, String indexName) throws SQLException {
        String sql = "select colnames, tbname, tbcreator from sysibm.sysindexes where name = '%s' and creator = '%s'";
        Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, String.format(sql, sqlStr(indexName), sqlStr(schema)));

        sql = "select colname   as column_name,\n" +
                "       TABNAME   as table_name,\n" +
                "       TABSCHEMA as table_schema,\n" +
                "       TYPENAME  as column_type,\n" +
                "       LENGTH,\n" +
                "       scale,\n" +
                "       COLNO as col_no,\n" +
                "       DEFAULT as default_value,\n" +
                "       nulls     as is_null_value,\n" +
                "       REMARKS   as comment\n" +
                "from SYSCAT.COLUMNS\n" +
                "where TABSCHEMA = '%s'\n" +
                "  and TABNAME = '%s'\n" +
                " %s\n" +
                " order by column_name";
        // colnames looks like "+COL1-COL2" (- marks a descending column), turned into a quoted IN list
        String inSql = " and colname in (" + sqlStr(map.get("colnames")).replaceAll("[+-]", "','").substring(2)+"')";

        // Example: colnames "+A-B" becomes "','A','B", substring(2) gives "'A','B", and the clause
        // ends as " and colname in ('A','B')".
        return SqlQueryUtil.selectLinesStrList(true, conn, String.format(sql,sqlStr(map.get("tbcreator")),sqlStr(map.get("tbname")),inSql),maxRow);
    }

    /**
     * Returns the attributes of the one named sequence. Its data type name comes through a LEFT
     * JOIN, so a sequence without a matching type row still appears, with a null type_name.
     */
    private List<List<String>> getSequenceColumn(Connection conn, int maxRow, String schema, String seqName) throws SQLException {
        String sql = "select s.SEQNAME  as sequence_name,\n" +
                "       s.DEFINER,\n" +
                "       s.OWNER,\n" +
                "       s.SEQTYPE  as type,\n" +
                "       s.INCREMENT,\n" +
                "       s.START as start_value,\n" +
                "       s.MAXVALUE as max_value,\n" +
                "       s.MINVALUE as min_value,\n" +
                "       s.CYCLE as is_cycle,\n" +
                "       s.ORDER as is_order,\n" +
                "       d.TYPENAME as type_name\n" +
                "FROM SYSCAT.SEQUENCES AS s\n" +
                "         LEFT JOIN SYSCAT.DATATYPES d ON s.DATATYPEID = d.TYPEID WHERE s.SEQSCHEMA='%s' and SEQNAME = '%s'\n" +
                " order by s.SEQNAME";
        return SqlQueryUtil.selectLinesStrList(true, conn,  String.format(sql, sqlStr(schema),sqlStr(seqName)),maxRow);
    }

    /**
     * Lists every schema, or only those whose name matches the pattern. Unlike the object
     * listings, there is no fallback to the current schema.
     */
    private List<List<String>> getSchemas(int maxRow) throws SQLException {
        String sql = "select schemaname as schema_name, owner, definer, create_time, remarks as comment from SYSCAT.SCHEMATA\n";
        String pattern = cmdbean.getPattern();
        if(StringUtils.isNotEmpty(pattern)){
            sql += " where schemaname like '" + pattern.replace("*", "%").replace("'", "''")+"'\n";
        }
        sql += "order by schemaname";
        return SqlQueryUtil.selectLinesStrList(true, conn, sql,maxRow);
    }

    private List<List<String>> getTableSpaces(int maxRow) throws SQLException {
        // Reads per-partition tablespace usage from the snapshot view. use_rate is the used share
        // in percent; e.g. 250 used of 1000 usable pages gives 25. The usable-pages > 0 condition
        // keeps that division from dividing by zero. A tablespace spread over several partitions
        // yields one row for each partition.
        String sql = "select char(TBSP_NAME, 50) as tablespace_name,\n" +
                "       TBSP_USABLE_PAGES as usable_page,\n" +
                "       TBSP_USED_PAGES as used_page,\n" +
                "       rtrim(100 * TBSP_USED_PAGES / TBSP_USABLE_PAGES) use_rate\n" +
                "from sysibmadm.SNAPTBSP_PART\n" +
                "where TBSP_USABLE_PAGES > 0\n";
        String pattern = cmdbean.getPattern();
        if(StringUtils.isNotEmpty(pattern)){
            sql += " and TBSP_NAME like '" + pattern.replace("*", "%").replace("'", "''")+"'\n";
        }
        sql += "order by TBSP_NAME, DBPARTITIONNUM";
        return SqlQueryUtil.selectLinesStrList(true, conn, sql,maxRow);
    }

    private List<List<String>> getUsers(int maxRow) throws SQLException {
        // Only grantees holding both access-control and data-access authority are listed, and a
        // pattern further limits them by grantee name.
        String sql = "select * from syscat.dbauth WHERE ACCESSCTRLAUTH = 'Y' AND DATAACCESSAUTH = 'Y'";
        String pattern = cmdbean.getPattern();
        if(StringUtils.isNotEmpty(pattern)){
            sql += " and GRANTEE like '" + pattern.replace("*", "%").replace("'", "''")+"'\n";
        }
        sql += "order by grantor";
        return SqlQueryUtil.selectLinesStrList(true, conn, sql,maxRow);
    }

    /**
     * With no pattern, the listing shows the current schema's tables. With a pattern, the schema
     * limit is dropped and tables with matching names from any schema are returned. The index,
     * sequence, function and view listings below make the same choice.
     */
    private List<List<String>> getTables(int maxRow) throws SQLException {
        String sql ="select tabname   as table_name,\n" +
                "       TBSPACE   as tablespace_name,\n" +
                "       tabschema as schema_name,\n" +
                "       owner,\n" +
                "       CREATE_TIME,\n" +
                "       ALTER_TIME,\n" +
                "       REMARKS   as comment\n" +
                "FROM SYSCAT.TABLES WHERE TYPE='T'\n";
        String pattern = cmdbean.getPattern();
        if(StringUtils.isEmpty(pattern)){
            sql += "and tabschema = '"+sqlStr(schema)+"'\n";
        }else{
            sql += "and tabname like '"+ pattern.replace("*", "%").replace("'", "''")+"'\n";
        }
        sql += "order by tabname";
        return SqlQueryUtil.selectLinesStrList(true, conn, sql,maxRow);
    }
    /**
     * Lists indexes with their owning table and the catalog's encoded column list. They are
     * filtered by table schema when no pattern is given, and otherwise by index name.
     */
    private List<List<String>> getIndexs(int maxRow) throws SQLException {
        String sql = "select indname  as index_name,\n" +
                "       tabschema as table_schema,\n" +
                "       TABNAME  as table_name,\n" +
                "       OWNER,\n" +
                "       COLNAMES as column_name,\n" +
                "       CREATE_TIME,\n" +
                "       DEFINER,\n" +
                "       REMARKS  as comment\n" +
                "from SYSCAT.INDEXES\n";

        String pattern = cmdbean.getPattern();
        if(StringUtils.isEmpty(pattern)){
            sql += "where tabschema = '"+sqlStr(schema)+"'";
        }else{
            sql += "where indname like '"+pattern.replace("*", "%").replace("'", "''")+"'";
        }
        sql += "order by indname";

        return SqlQueryUtil.selectLinesStrList(true, conn, sql,maxRow);
    }

    /**
     * Lists sequences with their data type names joined in: by default those in the current
     * schema, otherwise those whose name matches the pattern.
     */
    private List<List<String>> getSequences(int maxRow) throws SQLException {
        String sql = "select        s.SEQNAME  as sequence_name,\n" +
                "       s.seqschema  as schema,\n" +
                "       s.DEFINER,\n" +
                "       s.OWNER,\n" +
                "       s.SEQTYPE  as type,\n" +
                "       s.INCREMENT,\n" +
                "       s.START as start_value,\n" +
                "       s.MAXVALUE as max_value,\n" +
                "       s.MINVALUE as min_value,\n" +
                "       s.CYCLE as is_cycle,\n" +
                "       s.ORDER as is_order,\n" +
                "       d.TYPENAME as type_name\n" +
                "FROM SYSCAT.SEQUENCES AS s\n" +
                "LEFT JOIN SYSCAT.DATATYPES d ON s.DATATYPEID = d.TYPEID\n";

        String pattern = cmdbean.getPattern();
        if(StringUtils.isEmpty(pattern)){
            sql += "where s.seqschema = '"+sqlStr(schema)+"'";
        }else{
            sql += "where s.SEQNAME like '"+pattern.replace("*", "%").replace("'", "''")+"'";
        }
        sql += "order by s.SEQNAME";

        return SqlQueryUtil.selectLinesStrList(true, conn, sql,maxRow);
    }

    /**
     * routinetype 'F' keeps only functions from syscat.routines. specificname is shown as id
     * because overloaded functions that share one routinename differ by their specific name.
     */
    private List<List<String>> getFunctions(int maxRow) throws SQLException {
        String sql = "select        routinename   as function_name,\n" +
                "       routineschema as schema_name,\n" +
                "       owner,\n" +
                "       specificname as id,\n" +
                "       ownertype     as user_type,\n" +
                "       return_typeschema,\n" +
                "       return_typemodule,\n" +
                "       RETURN_TYPENAME,\n" +
                "       FUNCTIONTYPE  as function_type,\n" +
                "       parm_count    as param_count,\n" +
                "       LANGUAGE,\n" +
                "       DEFINER,\n" +
                "       REMARKS       as comment\n" +
                "from syscat.routines\n" +
                "where routinetype = 'F'\n";
        String pattern = cmdbean.getPattern();
        if(StringUtils.isEmpty(pattern)){
            sql += "and routineschema = '"+sqlStr(schema)+"'\n";
        }else{
            sql += "and routinename like '"+pattern.replace("*", "%").replace("'", "''")+"'\n";
        }
        sql += "order by routinename";

        return SqlQueryUtil.selectLinesStrList(true, conn, sql,maxRow);
    }

    /**
     * Lists views with their full defining text in the define column, using the same
     * schema-or-pattern rule as the table listing.
     */
    private List<List<String>> getViews(int maxRow) throws SQLException {
        String sql = "select VIEWNAME  as view_name,\n" +
                "       VIEWSCHEMA schema_name,\n" +
                "       TEXT      as define,\n" +
                "       owner,\n" +
                "       VIEWCHECK as view_check,\n" +
                "       READONLY,\n" +
                "       VALID\n" +
                "from SYSCAT.VIEWS\n";
        String pattern = cmdbean.getPattern();
        if(StringUtils.isEmpty(pattern)){
            sql += "where VIEWSCHEMA = '"+sqlStr(schema)+"'";
        }else{
            sql += "where VIEWNAME like '"+pattern.replace("*", "%").replace("'", "''")+"'";
        }
        sql += "order by VIEWNAME";
        return SqlQueryUtil.selectLinesStrList(true, conn, sql,maxRow);
    }
}
