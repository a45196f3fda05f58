/*
 * Reads the table kind and partition layout of Oscar tables from the sys_ catalog. isTableNormal
 * classifies a table by schema and name. The other methods take the table oid as text, convert it
 * with Long.valueOf for binding, and return the matching catalog rows; a null or non-numeric oid
 * throws NumberFormatException. getPartitionsInfo returns each partition's oid, which is the input
 * getSubPartitionsInfo expects.
 */
package com.hh.frame.dbobj2.oscar.tab;

import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj2.base.AbsTab;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 神通表的分区与类型信息。分区表在 sys_partitioned_table 中有一行（parttype 1 range、2 list、3 hash，
 * parttype2 为 0 时没有子分区），分区键在 sys_partkey 中（keylevel 1 分区、2 子分区），分区和子分区在
 * sys_partition 中（子分区的 parentrelid 为所属分区的 oid），子分区模板在 sys_subpart_template 中。
 */
public abstract class AbsOscarTable extends AbsTab {

    public AbsOscarTable(Connection conn, String schema, String tabName) {
        super(conn, schema, tabName);
    }

    /**
     * @return 0 普通表，1 分区表，2 类型表（of 类型）；表不存在时为 -1
     */
    public int isTableNormal() throws SQLException {
        // count(*) always yields a value, so parted is 0 rather than null for a table that is not
        // partitioned.
        String sql = "select c.reloftype, (select count(*) from sys_partitioned_table p where p.partrelid = c.oid) as parted " +
                "from sys_class c join sys_namespace n on c.relnamespace = n.oid where n.nspname = ? and c.relname = ?";
        Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql, schema, tabName);
        if (map.isEmpty()) {
            return -1;
        }
        // A typed table is reported as 2 even when it is partitioned, because this check runs
        // first; a reloftype of null or 0 means no type. Example: reloftype 0 and parted 1 give 1.
        if (map.get("reloftype") != null && !"0".equals(map.get("reloftype"))) {
            return 2;
        }
        return "0".equals(map.get("parted")) ? 0 : 1;
    }

    public Map<String, Object> getPartTableInfo(String oid) throws SQLException {
        String sql = "select parttype1, parttype2, partcnt, subhashcnt, interval_str from sys_partitioned_table where partrelid = ?";
        // Through selectOne, values keep their JDBC types and keys are lowercased; no row gives an
        // empty map.
        return SqlQueryUtil.selectOne(conn, sql, Long.valueOf(oid));
    }

    public List<String> getPartkeydef(String oid) throws SQLException {
        return getKeys(oid, 1);
    }

    public List<String> getSubPartkeydef(String oid) throws SQLException {
        return getKeys(oid, 2);
    }

    private List<String> getKeys(String oid, int keyLevel) throws SQLException {
        String sql = "select colname from sys_partkey where partrelid = ? and keylevel = ? order by keyno";
        // Key columns come back in keyno order.
        return SqlQueryUtil.selectOneColumn(conn, sql, Long.valueOf(oid), keyLevel);
    }

    public List<Map<String, String>> getPartitionsInfo(String oid) throws SQLException {
        String sql = "select oid, partname, part_key_values from sys_partition where parentrelid = ? order by partno";
        return SqlQueryUtil.selectStrMapList(conn, sql, Long.valueOf(oid));
    }

    public List<Map<String, String>> getSubPartitionsInfo(String partOid) throws SQLException {
        // Same table as getPartitionsInfo, one level down: partOid is a partition oid, and
        // partname is renamed subpartname.
        String sql = "select partname as subpartname, part_key_values from sys_partition where parentrelid = ? order by partno";
        return SqlQueryUtil.selectStrMapList(conn, sql, Long.valueOf(partOid));
    }

    /**
     * 子分区模板的各项，如 "sp1" values (1)
     */
    public List<String> getSubPartTemplate(String oid) throws SQLException {
        String sql = "select templatedef from sys_subpart_template where partrelid = ? order by position";
        return SqlQueryUtil.selectOneColumn(conn, sql, Long.valueOf(oid));
    }

    /**
     * 类型表的类型名
     */
    public String getTableType(String oid) throws SQLException {
        String sql = "select t.typname from sys_class c join sys_type t on c.reloftype = t.oid where c.oid = ?";
        // A table that is not typed matches no row, so the empty map gives null.
        return SqlQueryUtil.selectOneStrMap(conn, sql, Long.valueOf(oid)).get("typname");
    }
}
