/*
 * Looks up foreign keys, held by any table, that point at a given set of tables in one schema, for
 * whichever database the connection belongs to. getByRefInfoMap detects the database type, escapes
 * the schema and table names, then builds one catalog query for that type in a switch and hands
 * the SQL to a shared query helper. Every branch selects constraint_name, table_schema, table_name
 * (the table holding the key) and ref_table_name (the referenced table). The exclude flag drops
 * keys whose holding table is itself in the list within the same schema. main runs one lookup
 * against a dm test connection and prints the rows.
 */
package com.hh.frame.dbobj2.util;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.HHdbPgsqlPrefixEnum;
import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.DriverUtil;
import com.hh.frame.common.util.db.ConnUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.common.util.db.SqlStrUtil;
import com.hh.frame.dbobj2.TabObjEnum;
import com.hh.frame.test.FrameTestUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class RefenerceUtil {
    /**
     * 查询引用指定表的外键信息
     *
     * @param conn         数据库连接
     * @param schema       数据库schema
     * @param tableNameList 被引用的表
     * @param exclude      是否排除列表内表之间的引用
     * @return 外键信息列表
     * @throws SQLException
     */
    public static List<Map<String, String>> getByRefInfoMap(final Connection conn, String schema,
                                                            final List<String> tableNameList, boolean exclude) throws SQLException {
        DBTypeEnum dbTypeEnum = DriverUtil.getDbType(conn);
        // type is this database's own code for a foreign-key constraint, compared against each
        // catalog's constraint-type column below.
        String type = TabObjEnum.getDBTypeName(TabObjEnum.FK, dbTypeEnum);
        // The escaped schema is spliced into the SQL with no quotes added here, as the value
        // compared against owner or namespace columns.
        schema = SqlStrUtil.dealSingleQuote(dbTypeEnum, schema);
        StringBuffer sql = new StringBuffer();
        // A null or empty list returns an empty list before any SQL is built, though database type
        // detection has already run.
        if (tableNameList == null || tableNameList.isEmpty()) {
            return new ArrayList<>();
        }
        // Quotes each table name as a SQL literal, doubling embedded single quotes, and wraps them
        // in parentheses for IN clauses: [DEP_1, O'X] becomes ('DEP_1','O''X'). The same string is
        // reused for the NOT IN of the exclude filter.
        String tabs = tableNameList.stream().map(t -> "'" + t.replaceAll("'", "''") + "'")
                .collect(Collectors.joining(",", "(", ")"));
        switch (dbTypeEnum) {
            case pgsql:
            case hhdb:
                //pg及hhdb类似pgsql
                HHdbPgsqlPrefixEnum prefix = dbTypeEnum == DBTypeEnum.pgsql ? HHdbPgsqlPrefixEnum.pg : HHdbPgsqlPrefixEnum.hh;
                // pgsql and hhdb share this query, differing only in the catalog prefix chosen
                // above. It is the only branch that also returns the constraint oid, and it has no
                // ORDER BY.
                sql.append(" SELECT ct.oid,");
                sql.append(" ct.conname AS constraint_name,");
                sql.append(" np.nspname AS table_schema,");
                sql.append(" cl2.relname AS table_name,");
                sql.append(" cl1.relname AS ref_table_name");
                //父表，连接子表
                sql.append(" FROM ");
                // cl1 is the referenced table in the target schema, constraint rows whose
                // confrelid is cl1 are keys pointing at it, and conrelid (cl2) is the table that
                // holds each key.
                sql.append(prefix + "_class cl1");
                sql.append(" LEFT JOIN " + prefix + "_constraint ct ON ct.confrelid = cl1.oid");
                sql.append(" LEFT JOIN " + prefix + "_namespace np ON np.oid = ct.connamespace");
                sql.append(" LEFT JOIN " + prefix + "_class cl2 ON cl2.oid = ct.conrelid");
                sql.append(" WHERE");
                sql.append(" cl1.relnamespace = (SELECT oid FROM " + prefix + "_namespace WHERE nspname = " + schema + ")");
                sql.append(" AND ct.contype = '" + type + "'");
                sql.append(" AND cl1.relname in " + tabs);
                // With exclude, a key survives if its holding table is in another schema, or in
                // the same schema but not in the list. For (DEP_1, EMP_1), a key on EMP_1 pointing
                // at DEP_1 in the same schema is dropped. Every branch applies this same rule to
                // its own columns.
                if (exclude) {
                    //表过滤（附表和主表schema匹配且附表名不在表名中，或附表schema不匹配）
                    sql.append(String.format(" AND ((np.nspname = %s and cl2.relname not in %s) OR (np.nspname != %s))",
                            schema, tabs, schema));
                }
                break;
            case oracle:
                // con1 is the referenced table's constraint and con2 is the foreign key whose
                // R_CONSTRAINT_NAME names it. The R_OWNER check ties both to the same owner.
                sql.append(" SELECT con2.CONSTRAINT_NAME AS constraint_name,");
                sql.append(" con2.OWNER AS table_schema,");
                sql.append(" con2.TABLE_NAME AS table_name,");
                sql.append(" con1.TABLE_NAME AS ref_table_name ");
                sql.append(" FROM ");
                sql.append(" ALL_CONSTRAINTS con1 ");
                sql.append(" LEFT JOIN ALL_CONSTRAINTS con2 ON con1.CONSTRAINT_NAME = con2.R_CONSTRAINT_NAME ");
                sql.append(" LEFT JOIN ALL_OBJECTS o ON con2.TABLE_NAME = o.OBJECT_NAME AND o.OWNER = con2.OWNER ");
                sql.append(" LEFT JOIN ALL_NESTED_TABLES nt ON o.OBJECT_NAME = nt.TABLE_NAME AND nt.OWNER = con2.OWNER ");
                sql.append(" WHERE ");
                // The anti-join leaves out nested tables, and only holding objects of type TABLE
                // are kept.
                sql.append(" nt.TABLE_NAME is null ");
                sql.append(" AND O.OBJECT_TYPE = 'TABLE'");
                sql.append(" AND con1.OWNER = con2.R_OWNER");
                sql.append(" AND con1.OWNER = " + schema);
                sql.append(" AND con1.TABLE_NAME IN " + tabs);
                sql.append(" AND con2.CONSTRAINT_TYPE = '" + type + "'");
                // Tables listed as materialized view logs are left out, as are the prefixed
                // companion names built from masters that have primary-key logs.
                sql.append(" AND con2.TABLE_NAME NOT IN (SELECT LOG_TABLE FROM ALL_MVIEW_LOGS WHERE ALL_MVIEW_LOGS.LOG_OWNER =  con2.OWNER)");
                sql.append(" AND con2.TABLE_NAME NOT IN (SELECT 'RUPD$_' || MASTER FROM ALL_MVIEW_LOGS WHERE ALL_MVIEW_LOGS.LOG_OWNER = con2.OWNER AND PRIMARY_KEY = 'YES') ");
                if (exclude) {
                    sql.append(String.format(" AND ((con2.OWNER = %s and con2.TABLE_NAME not in %s) OR (con2.OWNER != %s))", schema,
                            tabs, schema));
                }
                sql.append(" ORDER BY con2.CONSTRAINT_NAME");
                break;
            case mysql:
                // BINARY makes DISTINCT compare constraint names case-sensitively. DISTINCT
                // collapses the one row per key column that KEY_COLUMN_USAGE gives for a
                // multi-column key.
                sql.append(" SELECT DISTINCT (BINARY k.CONSTRAINT_NAME) AS constraint_name,");
                sql.append(" k.TABLE_SCHEMA AS table_schema,");
                sql.append(" k.TABLE_NAME AS table_name,");
                sql.append(" k.REFERENCED_TABLE_NAME AS ref_table_name ");
                sql.append(" FROM  ");
                sql.append(" INFORMATION_SCHEMA.KEY_COLUMN_USAGE k,INFORMATION_SCHEMA.TABLE_CONSTRAINTS t  WHERE ");
                sql.append(" k.CONSTRAINT_NAME = t.CONSTRAINT_NAME");
                sql.append(" AND t.CONSTRAINT_TYPE = '" + type + "'");
                sql.append(" AND k.REFERENCED_TABLE_NAME IN " + tabs);
                sql.append(" AND k.REFERENCED_TABLE_SCHEMA = " + schema);
                if (exclude) {
                    sql.append(String.format(" AND ((k.TABLE_SCHEMA = %s and k.TABLE_NAME not in %s) OR (k.TABLE_SCHEMA != %s))", schema,
                            tabs, schema));
                }
                sql.append(" ORDER BY CONSTRAINT_NAME");
                break;
            case sqlserver:
                // The referenced table comes from the unique or primary constraint that each
                // referential constraint points at. The key's holding table and schema are found
                // through sys.sysobjects by constraint name, then through its parent object.
                sql.append(" SELECT  s1.NAME AS constraint_name,");
                sql.append(" s.NAME AS table_schema,");
                sql.append(" s2.NAME AS table_name,");
                sql.append(" t.TABLE_NAME ref_table_name");
                sql.append(" FROM");
                sql.append(" INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS r");
                sql.append(" LEFT JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS t ON (r.UNIQUE_CONSTRAINT_SCHEMA = t.CONSTRAINT_SCHEMA AND r.UNIQUE_CONSTRAINT_NAME = t.CONSTRAINT_NAME)");
                sql.append(" LEFT JOIN sys.sysobjects s1 ON s1.name = r.CONSTRAINT_NAME");
                sql.append(" LEFT JOIN sys.objects s2 ON s1.parent_obj = s2.object_id");
                sql.append(" LEFT JOIN sys.schemas s ON s2.schema_id = s.schema_id");
                sql.append(" WHERE ");
                // Keeps only the sysobjects match whose schema equals the referential constraint's
                // schema, since the join above matches by name alone.
                sql.append(" s.name = r.CONSTRAINT_SCHEMA");
                sql.append(" AND t.TABLE_SCHEMA  = " + schema);
                sql.append(" AND t.TABLE_NAME IN" + tabs);
                sql.append(" AND s1.xtype = '" + type + "'");
                if (exclude) {
                    sql.append(String.format(" AND ((s.name = %s and s2.name not in %s) OR (s.name != %s))", schema,
                            tabs, schema));
                }
                break;
            case db2:
                // SYSCAT.REFERENCES holds one row per foreign key with its referenced table, and
                // TABCONST supplies the constraint type. Rows come back in creation-time order.
                sql.append(" SELECT t.CONSTNAME AS constraint_name,");
                sql.append(" t.TABSCHEMA AS table_schema,");
                sql.append(" t.TABNAME  AS table_name,");
                sql.append(" r.REFTABNAME AS ref_table_name");
                sql.append(" FROM  ");
                sql.append(" SYSCAT.REFERENCES r ");
                sql.append(" LEFT JOIN SYSCAT.TABCONST t on r.CONSTNAME = t.CONSTNAME AND r.TABSCHEMA = t.TABSCHEMA  AND r.TABNAME = t.TABNAME");
                sql.append(" WHERE ");
                sql.append(" REFTABSCHEMA  = " + schema);
                sql.append(" AND REFTABNAME IN" + tabs);
                sql.append(" AND t.TYPE = '" + type + "'");
                if (exclude) {
                    sql.append(String.format(" AND ((t.TABSCHEMA = %s and t.TABNAME not in %s) OR (t.TABSCHEMA != %s))", schema,
                            tabs, schema));
                }
                sql.append(" ORDER BY r.CREATE_TIME");
                break;
            case oscar:
            case kingbase:
                // Same shape as the pgsql query but over the SYS_ catalog, starting from the
                // constraint rather than from the referenced table.
                sql.append(" SELECT cons.CONNAME AS constraint_name,");
                sql.append(" nsp.NSPNAME AS table_schema,");
                sql.append(" c2.RELNAME AS table_name,");
                sql.append(" c1.RELNAME as ref_table_name ");
                sql.append(" FROM ");
                sql.append(" SYS_CONSTRAINT cons ");
                //父表
                sql.append(" LEFT JOIN SYS_CLASS c1 ON cons.CONFRELID = c1.OID ");
                //子表
                sql.append(" LEFT JOIN SYS_CLASS c2 ON cons.CONRELID = c2.OID ");
                sql.append(" LEFT JOIN SYS_NAMESPACE nsp ON c2.RELNAMESPACE = nsp.OID ");
                sql.append(" WHERE ");
                sql.append(" c1.RELNAMESPACE= (SELECT OID FROM SYS_NAMESPACE WHERE NSPNAME=" + schema + ")");
                sql.append(" AND  cons.CONTYPE='" + type + "' ");
                sql.append(" AND c1.relname in " + tabs);
                if (exclude) {
                    //表过滤（附表和主表schema匹配且附表名不在表名中，或附表schema不匹配）
                    sql.append(String.format(" AND ((nsp.NSPNAME = %s and c2.RELNAME not in %s) OR (nsp.NSPNAME != %s))",
                            schema, tabs, schema));
                }
                break;
            case dm:
                // Same pairing of con1 and con2 as the oracle branch, without the nested-table and
                // materialized-view-log filters.
                sql.append(" SELECT con2.CONSTRAINT_NAME AS constraint_name,");
                sql.append(" con2.OWNER AS table_schema,");
                sql.append(" con2.TABLE_NAME AS table_name,");
                sql.append(" con1.TABLE_NAME AS ref_table_name ");
                sql.append(" FROM ");
                sql.append(" ALL_CONSTRAINTS con1 ");
                sql.append(" LEFT JOIN ALL_CONSTRAINTS con2 ON con1.CONSTRAINT_NAME = con2.R_CONSTRAINT_NAME ");
                sql.append(" WHERE ");
                sql.append(" con1.OWNER = con2.R_OWNER");
                sql.append(" AND con1.OWNER = " + schema);
                sql.append(" AND con1.TABLE_NAME IN " + tabs);
                sql.append(" AND con2.CONSTRAINT_TYPE = '" + type + "'");
                if (exclude) {
                    sql.append(String.format(" AND ((con2.OWNER = %s and con2.TABLE_NAME not in %s) OR (con2.OWNER != %s))", schema,
                            tabs, schema));
                }
                sql.append(" ORDER BY con2.CONSTRAINT_NAME");
                break;
            case informix:
                // sysreferences links each referential constraint to its referenced table id
                // ptabid. b is the table that holds the key and d is the referenced one, and rows
                // are ordered by constraint id.
                sql.append(" select a.constrname as constraint_name,b.owner as table_schema,b.tabname as table_name,");
                sql.append(" d.tabname as ref_table_name from sysconstraints a ");
                sql.append(" join systables b on a.tabid=b.tabid ");
                sql.append(" join sysreferences c on c.constrid = a.constrid ");
                sql.append(" join systables d on c.ptabid=d.tabid ");
                sql.append(" where a.constrtype='").append(type).append("' and d.owner =").append(schema);
                sql.append(" and d.tabname in").append(tabs);

                if (exclude) {
                    sql.append(String.format(" and ((b.owner = %s and b.tabname not in %s) OR (b.owner != %s)) ", schema, tabs, schema));
                }
                sql.append(" order by a.constrid ");
                break;
            // Other database types get an empty list without any query.
            default:
                return new ArrayList<>();
        }

        // Runs the built query through the shared helper and returns its result as a list of
        // string maps.
        return SqlQueryUtil.selectStrMapList(conn, sql.toString());
    }




    /**
     * Looks up keys referencing DEP_1 and EMP_1 in the configured dm test schema with exclude on,
     * and prints the rows.
     */
    public static void main(String[] args) throws Exception {
        JdbcBean jdbcBean = FrameTestUtil.getJdbcBean(DBTypeEnum.dm);
        Connection conn = ConnUtil.getConn(jdbcBean);
        List<String> list = new ArrayList<>();
        list.add("DEP_1");
        list.add("EMP_1");
        List<Map<String, String>> byRefInfoMap = RefenerceUtil.getByRefInfoMap(conn, jdbcBean.getSchema(), list, true);
        System.out.println(byRefInfoMap);
    }
}
