/*
 * Base for Oracle table objects that rebuilds the storage clauses of a CREATE TABLE statement from
 * the ALL_* data dictionary views. getNestedTableOrPartitionInfo is the entry point: it appends a
 * NESTED TABLE clause built from ALL_NESTED_TABLES, then a PARTITION BY clause assembled from the
 * partition type, key columns and partition list and, per partition, its subpartitions. Each
 * helper runs its own query on the inherited connection and embeds names with single quotes
 * doubled. The inherited constainStoreInfo flag decides whether tablespace names are written into
 * the partition clauses.
 */
package com.hh.frame.dbobj2.ora.tab;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.common.util.db.SqlStrUtil;
import com.hh.frame.dbobj2.base.AbsTab;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public abstract class AbsOraTable extends AbsTab {
    public AbsOraTable(Connection conn, String schema, String tabName) {
        super(conn, schema, tabName);
    }
    public String getTabName(){
        return this.tabName;
    }

    /**
     * Looks up the table_type of an object table for the inherited tabName in the given owner. The
     * name goes through SqlStrUtil.dealSingleQuote and is placed with no quotes added around it,
     * unlike the owner literal.
     */
    protected Map<String,String> getTableNormalMap(String schema) throws SQLException {
        StringBuffer sql = new StringBuffer();
        sql.append(String.format("select table_type from all_object_tables " +
                "where owner = '%s' " +
                "and table_name=%s",StringUtils.replace(schema, "'", "''"),SqlStrUtil.dealSingleQuote(DBTypeEnum.oracle, tabName)));
        return SqlQueryUtil.selectOneStrMap(conn,sql.toString());
    }
    /**
     * 获取嵌套表及分区信息
     */
    protected String getNestedTableOrPartitionInfo(String schema,String qConTabName) throws SQLException {
        StringBuffer sb=new StringBuffer();
        String nestedInformation=getNestedInformation(schema,qConTabName);
        if (StringUtils.isNotEmpty(nestedInformation)){
            sb.append(nestedInformation);
        }
        //分区信息
        String partitionInfo= getPartitionInfo(schema,qConTabName);
        if (StringUtils.isNotEmpty(partitionInfo)){
            sb.append(partitionInfo);
        }
        return sb.toString();
    }


    /**
     * 获取嵌套信息
     */
    private String getNestedInformation(String schema,String qConTabName) throws SQLException {
        StringBuffer sql = new StringBuffer();
        sql.append("select * from all_nested_tables");
        sql.append(String.format(" where parent_table_name = '%s'", StringUtils.replace(qConTabName, "'", "''")));
        sql.append(String.format(" and owner='%s'", StringUtils.replace(schema, "'", "''")));
        List<Map<String, String>> mapList = SqlQueryUtil.selectStrMapList(conn, sql.toString());
        StringBuffer sb=new StringBuffer();
        for (int i=0;i<mapList.size();i++){
            Map<String, String> map = mapList.get(i);
            String nestedTableName = map.get("table_name");
            String parentTableColumn=map.get("parent_table_column");
            sb.append("NESTED TABLE ").append("\""+parentTableColumn+"\"").
                    append(" STORE AS ").append("\""+nestedTableName+"\"");
            // A comma follows every entry except the last, so the list has no trailing separator.
            if (i!=(mapList.size()-1)){sb.append(",");}
        }
        return sb.toString();
    }


    /**
     * 获取分区SQL
     * @param schema 模式
     * @param qConTabName 表名称
     */
    private String getPartitionInfo(String schema,String qConTabName) throws SQLException {
        StringBuffer sb=new StringBuffer();
        List<Map<String, String>> mapList = getPartitionType(schema,qConTabName);
        if (mapList.size()==0){return sb.toString();}
        sb.append(" partition by ");
        Map<String, String> partitionType = mapList.get(0);
        String partitionTypeName = partitionType.get("partitioning_type");
        sb.append(partitionTypeName);
        String partitionKeyName= getPartitionKeyName(schema,qConTabName,false);
        // Key columns arrive already quoted and comma-joined; the parentheses are left out when
        // the key query returns nothing.
        if (StringUtils.isNoneBlank(partitionKeyName)) {
            sb.append("(").append(partitionKeyName).append(")");
        }
        // Interval-partitioned tables carry the dictionary's INTERVAL expression as is; a null
        // value means no interval clause.
        if (partitionType.get("interval")!=null){
            sb.append(" interval(").append(partitionType.get("interval")).append(")");
        }
        String subPartitionTypeName = partitionType.get("subpartitioning_type");
        // A null or NONE subpartitioning type means single-level partitioning, so both the
        // subpartition-by clause and the per-partition subpartition lists are left out.
        if (subPartitionTypeName!=null && (!subPartitionTypeName.equalsIgnoreCase("NONE"))){
            sb.append("\n subpartition by ").append(subPartitionTypeName);
            String subPartitionKeyName= getPartitionKeyName(schema,qConTabName,true);
            if (StringUtils.isNoneBlank(subPartitionKeyName)) {
                sb.append("(").append(subPartitionKeyName).append(")");
            }
        }
        sb.append("\n(\n");
        // Rows from the partition and subpartition queries are read with upper-case keys such as
        // PARTITION_NAME, while the other queries in this class are read with lower-case keys.
        List<Map<String, String>> mapObjList = getPartitionList(schema,qConTabName);
        // delimiter is empty for the first partition and a comma plus newline afterwards, so
        // separators appear only between entries.
        String delimiter = "";
        for (Map<String, String> partTabInfo : mapObjList) {
            String partitionName = partTabInfo.get("PARTITION_NAME");
            sb.append(delimiter);
            sb.append("partition \"" + partitionName + "\"");
            // RANGE and LIST partitions write HIGH_VALUE, the bound text stored in the dictionary,
            // inside parentheses. HASH partitions have no bound and can only add a tablespace. Any
            // other type writes just the partition name.
            if (partitionTypeName.equals("RANGE")){
                sb.append(" values less than ");
                sb.append(" (" + partTabInfo.get("HIGH_VALUE") + ")");
                if (constainStoreInfo){ sb.append(getPartTabStoreInfo(partTabInfo));}
            }else if (partitionTypeName.equals("LIST")){
                sb.append(" values ");
                sb.append(" (" + partTabInfo.get("HIGH_VALUE") + ")");
                if (constainStoreInfo){ sb.append(getPartTabStoreInfo(partTabInfo));}
            }else if (partitionTypeName.equals("HASH")){
                if (constainStoreInfo){
                    if (partTabInfo.get("TABLESPACE_NAME")!=null){
                        sb.append(" tablespace ").append(partTabInfo.get("TABLESPACE_NAME"));
                    }
                }
            }
            if (subPartitionTypeName!=null && (!subPartitionTypeName.equalsIgnoreCase("NONE"))){
                // Subpartitions are fetched separately for each parent partition, ordered by
                // position, and nested in their own parentheses after that partition's entry.
                List<Map<String, String>> subPartitionList = getSubPartitionList(schema,qConTabName,partitionName);
                sb.append("\n(\n");
                String subDelimiter = "";
                for (Map<String, String> subPartInfo : subPartitionList) {
                    String subPartitionName = subPartInfo.get("SUBPARTITION_NAME");
                    sb.append(subDelimiter);
                    sb.append("subpartition \""+subPartitionName+"\"");

                    if (subPartitionTypeName.equals("RANGE")){
                        sb.append(" values less than ");
                        sb.append(" (" + subPartInfo.get("HIGH_VALUE") + ")");
                    }else if (subPartitionTypeName.equals("LIST")){
                        sb.append(" values ");
                        sb.append(" (" + subPartInfo.get("HIGH_VALUE") + ")");
                    }else if (subPartitionTypeName.equals("HASH")){

                    }
                    // Unlike at the partition level, subpartitions of every type get a tablespace
                    // when storage info is on and a tablespace name is present.
                    if (constainStoreInfo && subPartInfo.get("TABLESPACE_NAME")!=null){
                        sb.append(" tablespace ").append(subPartInfo.get("TABLESPACE_NAME"));
                    }
                    subDelimiter = ",\n";
                }
                sb.append("\n)\n");
            }
            delimiter = ",\n";
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Returns the tablespace clause for a partition, or an empty string when the row has no
     * TABLESPACE_NAME.
     */
    private String getPartTabStoreInfo(Map<String, String> partTabInfo) {
        if(partTabInfo.get("TABLESPACE_NAME")==null){
            return "";
        }
        StringBuffer otherInfo = new StringBuffer("");
        otherInfo
                .append(" tablespace ")
                .append(partTabInfo.get("TABLESPACE_NAME"));
        return otherInfo.toString();
    }


    /**
     * 获取分区键的所有列
     * @param schema 模式
     * @param tableName 表名
     * @param isSubPartition 是否为子分区
     */
    private String getPartitionKeyName(String schema,String tableName,Boolean isSubPartition) throws SQLException {
        StringBuffer sql = new StringBuffer();
        sql.append("select column_name");
        if(StringUtils.isNotBlank(schema)){
            if(isSubPartition){
                sql.append(" from all_subpart_key_columns");
            }else{
                sql.append(" from all_part_key_columns");
            }
        }else{
            if(isSubPartition){
                sql.append(" from user_subpart_key_columns");
            }else{
                sql.append(" from user_part_key_columns");
            }
        }
        sql.append(String.format(" where name = '%s'", StringUtils.replace(tableName, "'", "''")));
        if (StringUtils.isNotBlank(schema)){ sql.append(String.format(" and owner='%s'", StringUtils.replace(schema, "'", "''"))); }
        sql.append(" order by column_position");
        List<Map<String, String>> mapList = SqlQueryUtil.selectStrMapList(conn, sql.toString());
        StringBuffer res=new StringBuffer();
        if (mapList == null || mapList.size()==0) { return res.toString(); }
        String delimiter = "";
        for (Map<String, String> part : mapList) {
            res.append(delimiter).append("\"").append(part.get("column_name")).append("\"");
            delimiter = ",";
        }
        return res.toString();
    }

    /**
     * 分区类型
     * @param schema 模式
     * @param qConTabName 表名
     */
    private List<Map<String, String>> getPartitionType(String schema,String qConTabName) throws SQLException {
        StringBuffer sql = new StringBuffer();
        sql.append("select * from all_part_tables");
        sql.append(String.format(" where table_name = '%s'", StringUtils.replace(qConTabName, "'", "''")));
        sql.append(String.format(" and owner='%s'", StringUtils.replace(schema, "'", "''")));
        return SqlQueryUtil.selectStrMapList(conn, sql.toString());
    }
    /**
     * 获取分区详细信息
     * @param schema 模式
     * @param qConTabName 表名
     */
    private List<Map<String, String>> getPartitionList(String schema,String qConTabName) throws SQLException {
        StringBuffer sql = new StringBuffer("select * ");
        sql.append(String.format(" from all_tab_partitions"));
        sql.append(String.format(" where table_name = '%s'", StringUtils.replace(qConTabName, "'", "''")));
        sql.append(String.format(" and table_owner='%s'", StringUtils.replace(schema, "'", "''")));
        sql.append(" order by partition_position");
        return SqlQueryUtil.selectStrMapList(true,conn,sql.toString());
    }

    /**
     * Lists one named partition's subpartitions in subpartition_position order; the partition name
     * comes from a PARTITION_NAME row and must be non-null, since replaceAll is called on it.
     */
    private List<Map<String, String>> getSubPartitionList(String schema,String qConTabName,String mainPartitionName) throws SQLException {
        StringBuffer sql = new StringBuffer("select *");
        sql.append(String.format(" from all_tab_subpartitions"));
        sql.append(String.format(" where table_name = '%s'", StringUtils.replace(qConTabName, "'", "''")));
        sql.append(String.format(" and PARTITION_NAME = '%s'", mainPartitionName.replaceAll("'", "''")));
        sql.append(String.format(" and table_owner='%s'", StringUtils.replace(schema, "'", "''")));
        sql.append(" order by subpartition_position");
        return SqlQueryUtil.selectStrMapList(true,conn,sql.toString());
    }
}
