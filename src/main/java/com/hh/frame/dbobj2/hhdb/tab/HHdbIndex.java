/*
 * Reads and drops indexes of one table through catalog views whose names join the prefix with
 * _indexes, _index or _class. getCreateSqls returns one definition per name in objNames, while
 * getProp and drop act on the first name only. The connection, schema, table name and names come
 * from the superclass constructor.
 */
package com.hh.frame.dbobj2.hhdb.tab;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.HHdbPgsqlPrefixEnum;
import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.common.util.db.SqlStrUtil;
import com.hh.frame.dbobj2.base.AbsIndex;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HHdbIndex extends AbsIndex {
    public HHdbPgsqlPrefixEnum prefix;
    public HHdbIndex(Connection conn, String schema, String tabName, List<String> objNames, HHdbPgsqlPrefixEnum prefix) {
        super(conn, schema, tabName, objNames);
        this.prefix = prefix;
    }

    @Override
    public List<String> getCreateSqls() throws SQLException {
        List<String> sqls=new ArrayList<>();
        for(String objName:objNames){
            // Single quotes are doubled before formatting so a name containing ' stays inside its
            // literal.
            String sql="select indexdef from "+prefix+"_indexes where schemaname='%s' and tablename='%s' and indexname ='%s'";
            Map<String,String> map = SqlQueryUtil.selectOneStrMap(this.conn, String.format(sql,schema.replaceAll("'","''"), tabName.replaceAll("'","''"), objName.replaceAll("'","''")));
            String createSql=map.get("indexdef");
            //postgresql生成的语句会带on schema语法，而hhdb不支持，故不能将语句带上schema部分
            createSql=createSql.replaceAll("\\s[Oo][Nn]\\s.*?\\."," on ");
            // The rewrite drops the schema, so 'CREATE INDEX ix ON public.t USING btree (a)'
            // becomes 'CREATE INDEX ix on t USING btree (a)'.
            sqls.add(createSql);
        }
        return sqls;
    }

    /**
     * Returns oid, name, definition and comment for the first name, and the final condition leaves
     * out primary-key indexes.
     */
    public Map<String, String> getProp() throws SQLException {
        String sql = "SELECT  " +
                "i.indexrelid as oid," +
                "ci.relname as name," +
                "ind.indexdef as definition," +
                "obj_description(i.indexrelid,'"+prefix+"_class') as comment " +
                "FROM " +
                prefix+"_index i" +
                " LEFT JOIN " +
                prefix+"_class ci" +
                " ON ci.oid = i.indexrelid,"+
                prefix+"_indexes ind " +
                " WHERE "+
                "ind.indexname=ci.relname and "+
                "ind.schemaname = %s and ind.tablename = %s and ci.relname = %s" +
                " AND i.indisprimary = FALSE;";
        return SqlQueryUtil.selectOneStrMap(true,conn, String.format(sql, SqlStrUtil.dealSingleQuote(DBTypeEnum.hhdb,schema),SqlStrUtil.dealSingleQuote(DBTypeEnum.hhdb,tabName),SqlStrUtil.dealSingleQuote(DBTypeEnum.hhdb,objNames.get(0))));
    }

    public void drop() throws SQLException {
        String sql=" drop index %s.%s";
        // Schema and index name are wrapped in double quotes with inner quotes doubled, which
        // keeps their case.
        SqlExeUtil.executeUpdate(conn,String.format(sql,"\""+schema.replace("\"","\"\"")+"\"","\""+objNames.get(0).replace("\"","\"\"")+"\""));
    }
}
