/*
 * Reads properties of one database, and lists for the whole server, from the system catalogs, and
 * builds CREATE DATABASE text from them. Every catalog name is formed by placing the
 * HHdbPgsqlPrefixEnum value in front, so the same SQL serves both catalog naming schemes; a prefix
 * printing as hh gives hh_database, hh_namespace and so on. getProp supplies the values that
 * getCreateSql formats. The schema, extension and database listings each run one query on the
 * connection inherited from AbsObj, and getAllExtension also reads a JSON catalogue of known
 * extensions from disk.
 */
package com.hh.frame.dbobj2.hhdb;

import com.hh.frame.common.base.HHdbPgsqlPrefixEnum;
import com.hh.frame.common.util.DriverUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.common.util.db.SqlStrUtil;
import com.hh.frame.dbobj2.base.AbsObj;
import com.hh.frame.json.Json;
import com.hh.frame.json.JsonArray;
import com.hh.frame.json.JsonValue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;

/**
 * <p><b>Title:</b><i>HHdbDatabase</i></p>
 * <p><b>Description:</b><i>HHDB数据库对象层，提供数据库对象属性，更新操作，查询和对象转换功能</i></p>
 */
public class HHdbDatabase extends AbsObj {


    /**
     * Name of the database this object describes; getProp matches it against datname and
     * getCreateSql quotes it as an identifier.
     */
    private final String objName;

    /**
     * Placed in front of every catalog table and function name in the generated SQL.
     */
    private final HHdbPgsqlPrefixEnum prefix;


    /**
     * <b>Description:</b><i>构造方法</i>
     *
     * @param conn 数据库连接
     *
     * @param objName 目标库名
     *
     * @param prefix schema 项端的枚举prefix
     */
    public HHdbDatabase(Connection conn, String objName, HHdbPgsqlPrefixEnum prefix) {
        // Passes an empty schema, since a database sits above any schema.
        super(conn, "");
        this.objName = objName;
        this.prefix = prefix;
    }


    /**
     * <b>Description:</b><i>获取数据库对象属性</i>
     *
     * @return 数据库属性
     *
     * @throws SQLException SQL异常
     */
    public Map<String, String> getProp() throws SQLException {
        // The left joins keep the row when the database has no matching tablespace or shared
        // description, leaving those columns null.
        String sql = "select dat.oid oid," +
                "dat.datname as database_name," +
                prefix + "_get_userbyid(dat.datdba) as owner," +
                prefix + "_encoding_to_char(dat.encoding) as encoding," +
                "dat.datcollate as character_sort," +
                "dat.datctype as character_classify," +
                "dat.datconnlimit as connection_limit," +
                "t.spcname as table_space, " +
                "descr.description as comment " +
                " FROM " + prefix + "_database dat " +
                "left join " + prefix + "_tablespace t on dat.dattablespace=t.oid " +
                "LEFT JOIN " + prefix + "_shdescription descr on dat.oid=descr.objoid " +
                "where dat.datname=%s";
        // The %s sits without quotes in the SQL, so it must receive the complete quoted literal
        // built by dealSingleQuote for the connection's database type.
        return SqlQueryUtil.selectOneStrMap(true, conn, String.format(sql, SqlStrUtil.dealSingleQuote(DriverUtil.getDbType(conn), objName)));
    }

    /**
     * <b>Description:</b><i>获取的数据库对象DDL</i>
     *
     * @return 数据库对象定义语句
     *
     * @throws SQLException SQL异常
     */
    public String getCreateSql() throws SQLException {
        Map<String, String> valueMap = getProp();
        String tableSpace = valueMap.get("table_space");
        String charSort = valueMap.get("character_sort");
        String charClassify = valueMap.get("character_classify");
        String dataConnLimit = valueMap.get("connection_limit");
        String owner = valueMap.get("owner");
        String comment = valueMap.get("comment");
        StringBuilder sb = new StringBuilder();
        // Embedded double quotes are doubled so the name stays one quoted identifier, e.g. my"db
        // becomes "my""db".
        sb.append("-- DROP DATABASE \"").append(objName.replaceAll("\"", "\"\"")).append("\"\n");
        sb.append("\n");
        sb.append("CREATE DATABASE \"").append(objName.replaceAll("\"", "\"\"")).append("\"\n");
        // Owner and tablespace are emitted as the catalog returned them, without identifier
        // quoting.
        sb.append(" WITH OWNER = ").append(owner).append("\n");
        sb.append(" ENCODING = '").append(valueMap.get("encoding")).append("'\n");
        sb.append(" TABLESPACE = ").append(tableSpace).append("\n");
        sb.append(" LC_COLLATE = '").append(charSort).append("'\n");
        sb.append(" LC_CTYPE = '").append(charClassify).append("'\n");
        sb.append(" CONNECTION LIMIT = ").append(dataConnLimit).append(";\n");
        // The COMMENT statement is added only when a description exists and is not empty.
        if (comment != null && !"".equals(comment)) {
            sb.append("\n");
            sb.append("COMMENT ON DATABASE \"").append(objName.replaceAll("\"", "\"\"")).append("\"");
            sb.append(" IS ").append(SqlStrUtil.dealSingleQuote(DriverUtil.getDbType(conn), comment));
        }
        return sb.toString();
    }

    /**
     * <b>Description:</b><i>获取所有SCHEMA</i>
     *
     * @return schema 集合
     *
     * @throws SQLException SQL异常
     */
    public List<Map<String, String>> getAllSchema() throws SQLException {
        // Hides information_schema, the catalog and toast schemas, and per-session temp schemas.
        // In the LIKE patterns the Java text \\\\_ reaches the server as \\_, which the E'' string
        // turns into \_. Each underscore then matches literally rather than any single character.
        String sql = "SELECT nspname as name,\n" +
                "       oid     as id,\n" +
                "       usename as owner\n" +
                "FROM " + prefix + "_namespace,\n" +
                prefix + "_user u\n" +
                "WHERE nspowner = u.usesysid\n" +
                "  AND nspname NOT\n" +
                "    IN\n" +
                "      ('information_schema', '" + prefix + "_catalog', '" + prefix + "_toast')\n" +
                "  AND nspname NOT LIKE E'" + prefix + "\\\\_temp\\\\_%'\n" +
                "  AND nspname NOT LIKE E'" + prefix + "\\\\_toast_temp\\\\_%'\n" +
                "ORDER BY nspname";
        return SqlQueryUtil.selectStrMapList(conn, sql);
    }

    /**
     * Runs the same catalog query as getAllSchema and returns the same rows.
     */
    public List<Map<String, String>> getAllSchemas() throws SQLException {
        String sql = "SELECT nspname as name,\n" +
                "       oid     as id,\n" +
                "       usename as owner\n" +
                "FROM " + prefix + "_namespace,\n" +
                prefix + "_user u\n" +
                "WHERE nspowner = u.usesysid\n" +
                "  AND nspname NOT\n" +
                "    IN\n" +
                "      ('information_schema', '" + prefix + "_catalog', '" + prefix + "_toast')\n" +
                "  AND nspname NOT LIKE E'" + prefix + "\\\\_temp\\\\_%'\n" +
                "  AND nspname NOT LIKE E'" + prefix + "\\\\_toast_temp\\\\_%'\n" +
                "ORDER BY nspname";
        return SqlQueryUtil.selectStrMapList(conn, sql);
    }

    /**
     * <b>Description:</b><i>获取所有的扩展</i>
     *
     * @return 扩展对象集合(名称/状态)
     *
     * @throws SQLException SQL异常
     */
    public List<Map<String, String>> getAllExtension() throws SQLException {
        String sql = "select extname as name, extowner, extnamespace, extrelocatable, " +
                "extversion, extconfig, extcondition from " + prefix + "_extension";
        List<Map<String, String>> dbRes = SqlQueryUtil.selectStrMapList(conn, sql);
        // Names of the extensions actually installed, used below to mark each catalogue entry.
        List<String> activeExtensionList = dbRes.stream().map(item -> item.get("name")).collect(Collectors.toList());

        List<Map<String, String>> resList = new ArrayList<>();
        try {
            //读取json文件
            String fileName;
            // The hh prefix reads hh_ext.json; any other prefix reads pg_ext.json.
            if (prefix == HHdbPgsqlPrefixEnum.hh) {
                fileName = "hh_ext.json";
            } else {
                fileName = "pg_ext.json";
            }
            // The path is relative to the process working directory.
            String extStr = FileUtils.readFileToString(new File("etc/extension/" + fileName), StandardCharsets.UTF_8);
            JsonArray extJsonObj = Json.parse(extStr).asArray();
            //遍历json文件以判断状态
            for (JsonValue jsonValue : extJsonObj) {
                String name = jsonValue.asObject().getString("name");
                resList.add(new HashMap<String, String>(3) {
                    private static final long serialVersionUID = 9121910298900190007L;

                    {
                        put("extension_name", name);
                        put("comment", jsonValue.asObject().getString("comment"));
                        put("is_install", String.valueOf(activeExtensionList.contains(name)));
                    }
                });
            }
        } catch (IOException e) {
            // File read errors are rethrown as SQLException, matching the exception type the
            // method declares.
            throw new SQLException(e);
        }
        return resList;

    }

    /**
     * <b>Description:</b><i>获取扩展的组件明细</i>
     *
     * @param extensionName 扩展名称
     *
     * @return 扩展的组件明细
     *
     * @throws SQLException SQL异常
     */
    public Map<String, String> getExtensionInfo(String extensionName) throws SQLException {

        // Collects the descriptions of every object that depends on the named extension with
        // deptype 'e', joined by ' ;', giving one row per extension. status is returned as an
        // empty string and extension_name echoes the input.
        String sql = "SELECT refobjid as extension_id,\n" +
                "       string_agg(" + prefix + "_catalog." + prefix + "_describe_object(classid, objid, 0), ' ;') AS \"extension_content\",\n" +
                "       ''                                                                    status,\n" +
                "       '%s'                                                                    extension_name\n" +
                "FROM " + prefix + "_catalog." + prefix + "_depend\n" +
                "WHERE refclassid = '" + prefix + "_catalog." + prefix + "_extension'::" + prefix + "_catalog.regclass\n" +
                "  AND refobjid in (SELECT e.oid\n" +
                "                   FROM " + prefix + "_catalog." + prefix + "_extension e\n" +
                "                   WHERE e.extname = '%s'\n" +
                "                   ORDER BY 1)\n" +
                "  AND deptype = 'e'\n" +
                "group by refobjid;";
        //转义单引号，防止SQL注入
        String safeName = extensionName == null ? null : extensionName.replace("'", "''");
        // Both %s placeholders sit inside single quotes, so the name's quotes are doubled here and
        // the same value is passed once for each placeholder.
        return SqlQueryUtil.selectOneStrMap(conn, String.format(sql, safeName, safeName));
    }

    /**
     * <b>Description:</b><i>获取所有数据库</i>
     *
     * @return 所有的数据库
     *
     * @throws SQLException SQL异常
     */
    public List<Map<String, String>> getAllDatabase() throws SQLException {
        // The left joins keep databases whose owner role or tablespace has no match, with null in
        // that column.
        String sql = "select db.datname as database_name,\n" +
                "       ro.rolname as owner,\n" +
                "       " + prefix + "_encoding_to_char(db.encoding) as encoding,\n" +
                "       db.datconnlimit                  as conn_limit,\n" +
                "       ts.spcname                       as table_space\n" +
                "from " + prefix + "_database db\n" +
                "         left join " + prefix + "_roles ro on db.datdba = ro.oid\n" +
                "         left join " + prefix + "_tablespace ts on db.dattablespace = ts.oid;\n";
        return SqlQueryUtil.selectStrMapList(conn, sql);
    }
}
