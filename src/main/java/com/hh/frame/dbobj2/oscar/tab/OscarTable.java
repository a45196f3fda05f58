/*
 * Reads a table's metadata from an Oscar database's system catalogs over a JDBC connection, using
 * the schema and table name held by the parent class. It turns that metadata into statistics,
 * sub-object name sets, a comment and a CREATE TABLE statement. Most lookups put the names into
 * SQL text with single quotes doubled, and some first resolve the schema's oid through
 * OscarObjSqlUtil and filter sys_class by relnamespace. getCreateSql chains the most calls: it
 * asks isTableNormal for the table kind, fetches the oid, takes column definitions from
 * OscarColumn, and for partitioned tables adds partition and subpartition clauses built from the
 * partition helper queries.
 */
package com.hh.frame.dbobj2.oscar.tab;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.common.util.db.SqlStrUtil;
import com.hh.frame.dbobj2.TabObjEnum;
import com.hh.frame.dbobj2.oscar.OscarObjSqlUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * <p/>
 * 表对象类
 *
 */

public class OscarTable extends AbsOscarTable {
    public OscarTable(Connection conn,  String schema , String tabName) {
        super(conn,schema,tabName);
    }

    /**
     * 获取表的相关统计信息
     *
     * @return
     * @throws SQLException
     */
    @Override
    public Map<String, String> getStat() throws SQLException {
        // A LinkedHashMap keeps insertion order, so BYTES always comes before OWNER_NAME for
        // callers that walk the map.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("BYTES", getBytes());
        map.put("OWNER_NAME", getOwner());
        return map;
    }

    /**
     * 根据TabObjEnum 获取子对象名
     *
     * @param subObjType
     * @return
     * @throws SQLException
     */
    @Override
    public LinkedHashSet<String> getSubObjNames(Enum<?> subObjType) throws SQLException {
        // Index names come from the getIndexs rows, and the four constraint kinds map to the
        // sys_constraint contype codes c, f, p and u. Any type not matched here returns null, not
        // an empty set.
        if (subObjType == TabObjEnum.INDEX) {
            LinkedHashSet<String> result = new LinkedHashSet<>();
            List<Map<String, String>> mapList = getIndexs();
            for (Map<String, String> map : mapList) {
                result.add(map.get("relname"));
            }
            return result;
        } else if (subObjType == TabObjEnum.COLUMN) {
            return new LinkedHashSet<>(getColumnNameList());
        } else if (subObjType == TabObjEnum.CK) {
            return getConsNameSet("c");
        } else if (subObjType == TabObjEnum.FK) {
            return getConsNameSet("f");
        } else if (subObjType == TabObjEnum.PK) {
            return getConsNameSet("p");
        } else if (subObjType == TabObjEnum.UK) {
            return getConsNameSet("u");
        }
        return null;
    }

    /**
     * 子对象类型
     *
     * @return
     * @throws SQLException
     */
    @Override
    public Set<Enum<?>> getSubObjTypes() throws SQLException {
        // EnumUtils.getEnumList returns the constants in declaration order, and the LinkedHashSet
        // keeps that order.
        List<TabObjEnum> oraTabEnums = EnumUtils.getEnumList(TabObjEnum.class);
        Set<Enum<?>> enums = new LinkedHashSet<>();
        for (Enum<?> e : oraTabEnums) {
            enums.add(e);
        }
        return enums;
    }

    /**
     * 检查该对象是否存在
     *
     * @return
     * @throws SQLException
     */
    @Override
    public Boolean exist() throws SQLException {
        String sql = "select tablename from v_sys_tables where table_schem='%s' and table_name='%s'";
        // Single quotes in the schema and table names are doubled so each name stays inside its
        // SQL string literal.
        return SqlQueryUtil.existData(conn, String.format(sql,schema.replaceAll("'", "''") ,tabName.replaceAll("'", "''")));
    }

    /**
     * 获取表的注释
     *
     * @return
     * @throws SQLException
     */
    @Override
    public String getComment() throws SQLException {
        // The comment is looked up by schema oid. If the schema cannot be resolved, or no
        // sys_class row matches, an empty string is returned.
        String schemaOid=OscarObjSqlUtil.getSchemaId(conn,schema);
        if(schemaOid!=null) {
            String sql = "select obj_description(oid,'SYS_CLASS') as comment from sys_class c  where relname='%s'and relnamespace='%s'";
            Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, String.format(sql, tabName.replaceAll("'", "''"), schemaOid));
            if (map != null && map.size() > 0) {
                return map.get("comment");
            }
        }
        return "";
    }

    /**
     * 获取表oId
     * @return
     * @throws SQLException
     */
    public String getOid() throws SQLException {
        String schemaOid=OscarObjSqlUtil.getSchemaId(conn,schema);
        String sql = "select oid from sys_class where relname='%s' and  relnamespace='%s' ";
        Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, String.format(sql, tabName.replaceAll("'", "''"), schemaOid));

        // Returns null when no sys_class row matches the name in that schema.
        if (map != null && map.size() > 0) {
            return map.get("oid");
        }
        return null;
    }
    /**
     * 获取列名
     */
    public LinkedHashSet<String> getColumnNameList() throws SQLException {
        // Rows are ordered by ordinal_position, and the LinkedHashSet keeps that column order
        // while dropping repeated names.
        String sql = "select column_name from info_schem.columns where table_schem='%s' and table_name = '%s' order by ordinal_position";
        return new LinkedHashSet<>(SqlQueryUtil.selectOneColumn(conn, String.format(sql, schema.replaceAll("'", "''"), tabName.replaceAll("'", "''"))));
    }

    /**
     * 获取创建该对象的sql
     *
     * @return
     * @throws SQLException
     */
    @Override
    public String getCreateSql() throws SQLException {
        // isTableNormal decides the form. Values 0 and 1 both emit a column list, 1 also adds
        // partition clauses, 2 emits a typed "create table ... of" statement, and any other value
        // yields an empty string.
        int type=isTableNormal();
        String tableOid=getOid();
        if  (type==0 || type==1){
            // The placeholders are the table name, the column definitions and then the partition
            // text, which stays empty for type 0, so that statement ends with ") ".
            String sql = "create table \"%s\"\n(%s\n) %s";
            OscarColumn col=new OscarColumn(conn,schema,tabName);
            LinkedHashMap<String, String> definedMap = col.getDefMap();
            StringBuffer colDefSql=new StringBuffer();
            int num=0;
            // Each column becomes its quoted name followed by its definition, joined by a comma
            // and newline. For example, entries id→int and nm→varchar(10) give "id" int,\n"nm"
            // varchar(10).
            for(Map.Entry<String, String> entry : definedMap.entrySet()){
                if(num>0) colDefSql.append(",\n");
                colDefSql.append("\"").append(entry.getKey()).append("\" ").append(entry.getValue());
                num++;
            }
            StringBuffer partInfo=new StringBuffer();
            // 分区表
            if(type==1){
                Map<String,Object> partTableInfo = getPartTableInfo(tableOid);
                Integer parttype1 = (Integer)partTableInfo.get("parttype1");
                Integer parttype2 = (Integer)partTableInfo.get("parttype2");
                List<String> keys = getPartkeydef(tableOid);
                // Key columns are double-quoted, comma-joined and wrapped in parentheses, so keys
                // a and b give ("a","b").
                String keycol = keys.stream().map(key -> "\""+key+"\"").collect(Collectors.joining(",","(",")"));
                List<Map<String,String>> partitionsInfo= getPartitionsInfo(tableOid);
                String partition = "";
                // 分区信息
                if(parttype1==1) {
                    // Partition Key
                    partInfo.append(String.format("partition by range %s\n",keycol));
                    String interval_str = (String) partTableInfo.get("interval_str");
                    if (StringUtils.isNotBlank(interval_str)) partInfo.append("interval(").append(interval_str).append(")\n");
                    // This template, and the others chosen below, is filled with each partition's
                    // name and key values. The hash form has one placeholder, so String.format
                    // ignores the extra key-values argument.
                    partition = "partition \"%s\" values less than (%s)";
                }else if (parttype1==2) {
                    partInfo.append(String.format("partition by list %s\n",keycol));
                    partition = "partition \"%s\" values (%s)";
                }else if (parttype1==3) {
                    partInfo.append(String.format("partition by hash %s\n",keycol));
                    // hash 分区会固定分区数量
                    Integer partcnt = (Integer)partTableInfo.get("partcnt");
                    // The partitions count is written only when no individual partitions are
                    // listed and the stored count is positive.
                    if (partitionsInfo.size() == 0 && partcnt>0 ) partInfo.append(String.format("partitions %s\n",partcnt));
                    partition = "partition \"%s\"";
                }
                // 子分区信息
                String subPartition = "";
                List<String> subPartTemplate=getSubPartTemplate(tableOid);
                if (parttype2!=0) {
                    List<String> subkeys = getSubPartkeydef(tableOid);
                    String subkeycol = subkeys.stream().map(key -> "\""+key+"\"").collect(Collectors.joining(",","(",")"));

                    // Sub-partitions of the first partition alone decide whether the subpartitions
                    // count is written; with no partitions listed there are none.
                    String partOid = partitionsInfo.isEmpty() ? null : partitionsInfo.get(0).get("oid");
                    List<Map<String,String>> subPartitionsInfo = partOid == null ? List.of() : getSubPartitionsInfo(partOid);
                    if (parttype2==1) {
                        partInfo.append(String.format("subpartition by range %s\n",subkeycol));
                        subPartition = "subpartition \"%s\" values less than (%s)";
                    }else if (parttype2==2) {
                        partInfo.append(String.format("subpartition by list %s\n",subkeycol));
                        subPartition = "subpartition \"%s\" values (%s)";
                    }else if (parttype2==3) {
                        partInfo.append(String.format("subpartition by hash %s\n",subkeycol));
                        // hash 分区会固定分区数量
                        Integer subhashcnt = (Integer)partTableInfo.get("subhashcnt");
                        // This follows the same rule as the partition count, but it is judged on
                        // the first partition's subpartitions.
                        if ( subPartitionsInfo.size() == 0 && subhashcnt>0 ) partInfo.append(String.format("subpartitions %s\n",subhashcnt));
                        subPartition = "subpartition \"%s\"";
                    }
                    // 用于定义各分区中子分区模板,没有具体表名
                    if (!subPartTemplate.isEmpty()) {
                        partInfo.append("subpartition template\n");
                        // Each template entry is emitted as "subpartition <entry>", and all of
                        // them go into one parenthesised, comma-separated block.
                        partInfo.append(subPartTemplate.stream().map(t -> String.format("subpartition %s", t)).collect(Collectors.joining(",\n", "(", ")\n")));
                    }
                }

                // 具体分区
                if(!partitionsInfo.isEmpty()){
                    partInfo.append("(\n");
                    String separator="\t";
                    for (Map<String, String> part : partitionsInfo) {
                        String partname = part.get("partname");
                        String part_key_values = part.get("part_key_values");
                        partInfo.append(separator);
                        partInfo.append(String.format(partition, partname, part_key_values));
                        // 使用子分区模板 的话，不显示子分区部分
                        if (parttype2!=0 && subPartTemplate.isEmpty()){
                            List<Map<String, String>> subparts = getSubPartitionsInfo(part.get("oid"));
                            if(!subparts.isEmpty()){
                                partInfo.append("(\n");
                                // The sub-level switches to a double tab. The separator is reset
                                // after this partition, so the next one goes back to ",\n\t".
                                separator="\t\t";
                                for (Map<String, String> subpart:subparts){
                                    String subpartname = subpart.get("subpartname");
                                    String sub_part_key_values = subpart.get("part_key_values");
                                    partInfo.append(separator);
                                    partInfo.append(String.format(subPartition, subpartname, sub_part_key_values));
                                    separator=",\n\t\t";
                                }
                                partInfo.append("\n\t\t)");
                            }
                        }
                        separator=",\n\t";
                    }
                    partInfo.append("\n)");
                }
            }

            return String.format(sql, tabName, colDefSql.toString(),partInfo.toString());
        }else if (type==2){
            String sql="create table \"%s\" of %s";
            // Type 2 tables produce no column list. Only the type text returned by getTableType
            // follows "of".
            String tableType = getTableType(tableOid);
            return String.format(sql, tabName, tableType);
        }
        return "";
    }

    /**
     * 获取所有索引
     *
     * @return
     * @throws SQLException
     */
    public List<Map<String, String>> getIndexs() throws SQLException {
        // Lists the table's indexes that are neither primary nor unique, skipping rows whose table
        // has relkind 'l'. Only relname is selected.
        String sql = "select ci.relname\n" +
                "from sys_class ci\n" +
                "         left join sys_index i on ci.oid = i.indexrelid\n" +
                "         left join sys_class c on c.oid = i.indrelid\n" +
                "WHERE ci.relnamespace in (select oid from sys_namespace where nspname = %s)\n" +
                "  AND i.indisprimary = FALSE\n" +
                "  AND i.indisunique = FALSE\n" +
                "  AND c.relkind != 'l'\n" +
                "  AND c.relname = %s";
        // The placeholders carry no quotes of their own, so the values go in exactly as
        // SqlStrUtil.dealSingleQuote returns them for the oscar dialect.
        return SqlQueryUtil.selectStrMapList(conn, String.format(sql, SqlStrUtil.dealSingleQuote(DBTypeEnum.oscar,schema),SqlStrUtil.dealSingleQuote(DBTypeEnum.oscar,tabName)));
    }

    /**
     * 获取表的所属者
     *
     * @return
     * @throws SQLException
     */
    private String getOwner() throws SQLException {
        String sql = "select tableowner from sys_tables where schemaname='%s' and tablename='%s'";
        Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, String.format(sql, schema.replaceAll("'", "''"), tabName.replaceAll("'", "''")));
        // Returns an empty string when no row matches.
        if (map != null && map.size() > 0) {
            return map.get("tableowner");
        }
        return "";
    }

    /**
     * 获取表的大小
     *
     * @return
     * @throws SQLException
     */
    private String getBytes() throws SQLException {
        String sql = "select sys_relation_size('%s.%s') as size";
        // Each name is wrapped in double quotes, giving '"s"."t"', so the two parts are passed as
        // quoted identifiers. Single quotes are doubled because the whole name sits inside a
        // string literal.
        Map<String, Object> map = SqlQueryUtil.selectOne(conn, String.format(sql, "\"" + schema.replaceAll("'", "''") + "\"", "\"" + tabName.replaceAll("'", "''") + "\""));
        return map.get("size").toString();
    }

    /**
     * 获取约束名
     *
     * @param type
     * @return
     */
    private LinkedHashSet<String> getConsNameSet(String type) throws SQLException {
        // Filters by the schema oid and the one-letter contype code passed in. The LinkedHashSet
        // keeps query order and drops repeated names.
        String schemaOid=OscarObjSqlUtil.getSchemaId(conn,schema);
        String sql = "select cons.conname as ck_name from  sys_constraint cons inner join sys_class  c on cons.conrelid = c.oid where c.relnamespace='%s' and c.relname = '%s' and  cons.contype='%s' ";
        List<String> cklists = SqlQueryUtil.selectOneColumn(conn, String.format(sql, schemaOid, tabName.replaceAll("'", "''"), type));
        return new LinkedHashSet<>(cklists);
    }

}
