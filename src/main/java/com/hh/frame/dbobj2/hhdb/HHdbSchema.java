/*
 * Queries the system catalogs for one schema: its own properties, a CREATE SCHEMA script built
 * from them, and lists of the tables, views, materialized views, sequences, types, functions and
 * procedures it contains. As in the database layer, every catalog name is built by placing the
 * HHdbPgsqlPrefixEnum value in front. getChildList picks one SQL text per HHdbSessionEnum member,
 * varying the table and routine queries by the server version from VersionBean. It then fills each
 * %s with the schema name as a quoted literal. getCreateSql depends on getProp for the owner and
 * comment.
 */
package com.hh.frame.dbobj2.hhdb;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.HHdbPgsqlPrefixEnum;
import com.hh.frame.common.util.DriverUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.common.util.db.SqlStrUtil;
import com.hh.frame.dbobj2.base.AbsObj;
import com.hh.frame.dbobj2.version.VersionBean;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * <p><b>Title:</b><i>HHdbSchema</i></p>
 * <p><b>Description:</b><i>HHDB SCHEMA对象层，提供SCHEMA对象属性，更新操作，查询和对象转换功能</i></p>
 */
public class HHdbSchema extends AbsObj {

    //数据库前缀
    private final HHdbPgsqlPrefixEnum prefix;

    /**
     * <b>Description:</b><i>构造方法</i>
     *
     * @param conn   数据库连接
     * @param schema 目标mode
     * @param prefix 枚举预设进schema项端
     */
    public HHdbSchema(Connection conn, String schema, HHdbPgsqlPrefixEnum prefix) {
        // The schema name is kept by AbsObj and read below as the inherited schema field.
        super(conn, schema);
        this.prefix = prefix;
    }

    /**
     * <b>Description:</b><i>获取schema属性</i>
     *
     * @return schema属性
     *
     * @throws SQLException SQL异常
     */
    public Map<String, String> getProp() throws SQLException {

        // The left join on the description table keeps schemas without a comment, giving a null
        // comment. The unquoted %s takes the literal produced by dealSingleQuote.
        String sql = "select nsp.oid oid," +
                "nsp.nspname as schema_name," +
                prefix + "_get_userbyid(nspowner) as owner, " +
                "des.description  as comment from " + prefix + "_namespace nsp LEFT JOIN " + prefix + "_description des ON des.objoid = nsp" +
                ".oid  where  nsp.nspname=%s";
        return SqlQueryUtil.selectOneStrMap(true, conn, String.format(sql, SqlStrUtil.dealSingleQuote(DriverUtil.getDbType(conn), schema)));
    }

    /**
     * <b>Description:</b><i>获取DDL</i>
     *
     * @return 对象定义语句
     *
     * @throws SQLException SQL异常
     */
    public String getCreateSql() throws SQLException {
        // The DROP SCHEMA statement is commented out, so running the script as-is never drops an
        // existing schema.
        Map<String, String> valueMap = getProp();
        StringBuilder sb = new StringBuilder();
        // The name is quoted as an hhdb identifier whatever the prefix, and the same quoted form
        // is reused in every statement below.
        String quotedSchema = SqlStrUtil.dealDoubleQuote(DBTypeEnum.hhdb, schema);
        sb.append("-- DROP SCHEMA ").append(quotedSchema).append(";\n");
        sb.append("CREATE SCHEMA ").append(quotedSchema)
                .append("\tAUTHORIZATION ").append(valueMap.get("owner")).append(";\n");
        // Grants ALL first to the owner read by getProp and then to public.
        sb.append("GRANT ALL ON SCHEMA ").append(quotedSchema).append(" TO ").append(valueMap.get("owner")).append(";\n");
        sb.append("GRANT ALL ON SCHEMA ").append(quotedSchema).append(" TO public;").append("\n");

        String comment = valueMap.get("comment");
        // A blank or missing comment produces no COMMENT statement.
        if (StringUtils.isNotBlank(comment)) {
            // The comment passes through toProperDbObjName before being wrapped in single quotes.
            String realComment = SqlStrUtil.toProperDbObjName(comment, DBTypeEnum.hhdb);
            sb.append("COMMENT ON SCHEMA ").append(quotedSchema);
            sb.append(" IS '").append(realComment).append("';").append("\n");
        }
        return sb.toString();
    }

    /**
     * <p><b>Description:</b><i>获取 OBJECT下所属SESSION的项目集合</i></p>
     *
     * @param childType 枚举SESSION属性
     *
     * @return SESSION名称集合
     *
     * @throws SQLException SQL异常
     */
    public List<Map<String, String>> getChildList(HHdbSessionEnum childType) throws SQLException {
        // Uses the versionBean inherited from AbsObj. The table, function and procedure kinds read
        // it, so it must be non-null for them.
        return getChildList(childType, versionBean);
    }

    /**
     * <p><b>Description:</b><i>获取 OBJECT下所属SESSION的项目集合</i></p>
     *
     * @param childType 枚举SESSION属性
     * @param versionBean 版本
     *
     * @return SESSION名称集合
     *
     * @throws SQLException SQL异常
     */
    public List<Map<String, String>> getChildList(HHdbSessionEnum childType, VersionBean versionBean) throws SQLException {
        String sql;

        // Built once and substituted for every %s; the unquoted placeholders in each query rely on
        // it being a complete literal.
        String schemaLiteral = SqlStrUtil.dealSingleQuote(DriverUtil.getDbType(conn), schema);
        // The array length must match the placeholders. Only the type query uses the schema twice,
        // once in each half of its UNION; the others take it once. A shorter array would make
        // String.format throw.
        String[] param = childType == HHdbSessionEnum.type ? new String[] {schemaLiteral, schemaLiteral} : new String[] {schemaLiteral};

        switch (childType) {
            case table:
                // A major version above 10 selects partstrat from the partitioned-table catalog
                // and drops rows flagged relispartition, so a table's partitions are not listed
                // beside it. E.g. version 12 takes this branch and version 10 the one below.
                if (versionBean.getBigVer() > 10) {
                    sql = "SELECT c.relname                   AS table_name,\n" +
                            "       'R'                         AS type,\n" +
                            "       d.description               AS comment,\n" +
                            "       c.oid                       AS oid,\n" +
                            prefix + "_get_userbyid(c.relowner) AS owner,\n" +
                            "       c.relkind AS partition_type,\n" +
                            "       p.partstrat\n" +
                            "FROM " + prefix + "_class c\n" +
                            "         LEFT JOIN " + prefix + "_description d ON c.oid = d.objoid AND d.objsubid = 0\n" +
                            "         left join " + prefix + "_partitioned_table p on c.oid = p.partrelid,\n" +
                            prefix + "_namespace nsp\n" +
                            "WHERE nsp.nspname = %s\n" +
                            "  and c.relnamespace = nsp.oid\n" +
                            "  AND c.relkind in ('r', 'p')\n" +
                            "  AND NOT c.relispartition\n" +
                            "ORDER BY c.relname";
                } else {
                    // Older servers get the same columns minus partstrat, and no partition filter.
                    sql = "SELECT c.relname                   AS table_name,\n" +
                            "       'R'                         AS type,\n" +
                            "       d.description               AS comment,\n" +
                            "       c.oid                       AS oid,\n" +
                            "       " + prefix + "_get_userbyid(c.relowner) AS owner,\n" +
                            "       c.relkind                   AS partition_type\n" +
                            "FROM " + prefix + "_class c\n" +
                            "         LEFT JOIN " + prefix + "_description d ON c.oid = d.objoid AND d.objsubid = 0,\n" +
                            "     " + prefix + "_namespace nsp\n" +
                            "WHERE nsp.nspname = %s\n" +
                            "  and c.relnamespace = nsp.oid\n" +
                            "  AND c.relkind in ('r', 'p')\n" +
                            "ORDER BY c.relname";
                }

                break;
            case function:
                sql = "SELECT p.oid                                                          as oid,\n" +
                        "       p.proname                                                      as function_name,\n" +
                        "       COALESCE(" + prefix + "_catalog." + prefix + "_get_function_identity_arguments(p.oid)) as arguments,\n" +
                        "       lanname,\n" +
                        "       " + prefix + "_get_userbyid(proowner)                                      as funcowner,\n" +
                        "       description,\n" +
                        "       typname\n";
                // The prokind column is selected only when the major version is above 10 or the
                // version text contains 9.4.5. The WHERE filter below uses the negation of the
                // same test, so the column and the filter always appear together.
                if (versionBean.getBigVer() > 10 || versionBean.getVersionText().contains("9.4.5")) {
                    sql += " ,p.prokind\n";
                }
                // When the version test passes, routines of kind 'p' are excluded. Otherwise no
                // kind filter is added and every routine in the schema is returned.
                sql += "FROM " + prefix + "_proc p\n" +
                        "         JOIN\n" +
                        "     " + prefix + "_type typ ON typ.oid = prorettype\n" +
                        "         JOIN\n" +
                        "     " + prefix + "_language lng ON lng.oid = prolang\n" +
                        "         LEFT OUTER JOIN\n" +
                        "     " + prefix + "_description des ON (des.objoid = p.oid AND des.classoid = '" + prefix + "_proc'::regclass)\n" +
                        "WHERE p.pronamespace IN (select oid from " + prefix + "_namespace where nspname = %s) " +
                        (versionBean.getBigVer() <= 10 && !versionBean.getVersionText().contains("9.4.5") ? "" : "AND p.prokind NOT IN ('p')") +
                        "\n" +
                        "ORDER BY function_name";
                break;
            case procedure:
                sql = "SELECT p.oid                                                          as oid,\n" +
                        "       p.proname                                                      as function_name,\n" +
                        "       COALESCE(" + prefix + "_catalog." + prefix + "_get_function_identity_arguments(p.oid)) as arguments,\n" +
                        "       lanname,\n" +
                        "       " + prefix + "_get_userbyid(proowner)                                      as funcowner,\n" +
                        "       description,\n" +
                        "       typname\n";
                // Same column and version test as in the function query.
                if (versionBean.getBigVer() > 10 || versionBean.getVersionText().contains("9.4.5")) {
                    sql += " ,p.prokind\n";
                }
                // Here the filter keeps only kind 'p'. When the version test fails no filter is
                // added, and every routine in the schema is returned.
                sql += "FROM " + prefix + "_proc p\n" +
                        "         JOIN\n" +
                        "     " + prefix + "_type typ ON typ.oid = prorettype\n" +
                        "         JOIN\n" +
                        "     " + prefix + "_language lng ON lng.oid = prolang\n" +
                        "         LEFT OUTER JOIN\n" +
                        "     " + prefix + "_description des ON (des.objoid = p.oid AND des.classoid = '" + prefix + "_proc'::regclass)\n" +
                        "WHERE p.pronamespace IN (select oid from " + prefix + "_namespace where nspname = %s) " +
                        (versionBean.getBigVer() <= 10 && !versionBean.getVersionText().contains("9.4.5") ? "" : "AND p.prokind IN ('p')") +
                        "\n" +
                        "ORDER BY function_name";
                break;
            // Views are relations of kind 'v'. The join on objsubid 0 picks the relation's own
            // comment rather than a column comment.
            case view:
                sql = "SELECT c.relname                   AS view_name,\n" +
                        "       'R'                         AS table_type,\n" +
                        "       d.description               AS comment,\n" +
                        "       c.oid                       AS oid,\n" +
                        prefix + "_get_userbyid(c.relowner) AS owner\n" +
                        "FROM " + prefix + "_class c\n" +
                        "         LEFT JOIN " + prefix + "_description d ON c.oid = d.objoid AND d.objsubid = 0,\n" +
                        "     " + prefix + "_namespace nsp\n" +
                        "WHERE nsp.nspname = %s\n" +
                        "  and c.relnamespace = nsp.oid\n" +
                        "  AND c.relkind = 'v'::char\n" +
                        "ORDER BY view_name";
                break;
            case type:
                // Composite types are found through their relation of kind 'c' and report that
                // relation's oid. The second half adds base, domain, enum and range types with
                // typelem 0, which leaves out types that have an element type, such as arrays.
                // UNION also removes duplicate rows.
                sql = "SELECT k.name as type_name, k.type_kind as type, k.id as oid\n" +
                        "FROM (SELECT t.typname AS name, t.typtype AS type_kind, c.oid AS id\n" +
                        "      FROM " + prefix + "_type t,\n" +
                        "           " + prefix + "_class c,\n" +
                        "           " + prefix + "_namespace n\n" +
                        "      WHERE t.typnamespace = n.oid\n" +
                        "        AND n.nspname = %s\n" +
                        "        AND t.typrelid = c.oid\n" +
                        "        AND t.typtype = 'c'\n" +
                        "        AND c.relkind = 'c'\n" +
                        "      UNION\n" +
                        "      SELECT d.typname, d.typtype, d.oid\n" +
                        "      FROM " + prefix + "_type d,\n" +
                        "           " + prefix + "_namespace n\n" +
                        "      WHERE d.typnamespace = n.oid\n" +
                        "        AND n.nspname = %s\n" +
                        "        AND d.typtype IN ('b', 'd', 'e', 'r')\n" +
                        "        AND d.typelem = 0\n" +
                        "      ORDER BY name) as k";
                break;
            case sequence:
                // Sequences are relations of kind 'S'.
                sql = "SELECT c.relname                   AS sequence_name,\n" +
                        "       'R'                         AS table_type,\n" +
                        "       d.description               AS comment,\n" +
                        "       c.oid                       AS oid,\n" +
                        "       " + prefix + "_get_userbyid(c.relowner) AS owner\n" +
                        "FROM " + prefix + "_class c\n" +
                        "         LEFT JOIN " + prefix + "_description d ON c.oid = d.objoid AND d.objsubid = 0,\n" +
                        "     " + prefix + "_namespace nsp\n" +
                        "WHERE nsp.nspname = %s\n" +
                        "  and c.relnamespace = nsp.oid\n" +
                        "  AND c.relkind = 'S'::char\n" +
                        "ORDER BY sequence_name";
                break;
            case mview:
                // Materialized views are relations of kind 'm'.
                sql = "SELECT c.relname                   AS mview_name,\n" +
                        "       'R'                         AS table_type,\n" +
                        "       d.description               AS comment,\n" +
                        "       c.oid                       AS oid,\n" +
                        "       " + prefix + "_get_userbyid(c.relowner) AS owner\n" +
                        "FROM " + prefix + "_class c\n" +
                        "         LEFT JOIN " + prefix + "_description d ON c.oid = d.objoid AND d.objsubid = 0,\n" +
                        "     " + prefix + "_namespace nsp\n" +
                        "WHERE nsp.nspname=%s\n" +
                        "  and c.relnamespace = nsp.oid\n" +
                        "  AND c.relkind = 'm'::char\n" +
                        "ORDER BY mview_name";
                break;
            // Kinds with no query here, such as trigger, return an empty list without touching the
            // database.
            default:
                return new ArrayList<>();
        }
        // The cast spreads the array as the varargs of String.format rather than passing it as a
        // single argument.
        return SqlQueryUtil.selectStrMapList(conn, String.format(sql, (Object[]) param));
    }

}
