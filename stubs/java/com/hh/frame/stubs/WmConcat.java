package com.hh.frame.stubs;

import java.sql.Connection;
import java.sql.Types;
import java.util.StringJoiner;

import org.h2.api.AggregateFunction;

/**
 * STAND-IN, for tests only: the WM_CONCAT aggregate of Oracle and DM (the values of a group joined with
 * commas, null when there are none) for H2, declared in stubs/oracle.sql and stubs/dm.sql.
 * OraTable.getAllIndex calls it for Oracle 10 and below, DmTable.getAllIndex always.
 */
public class WmConcat implements AggregateFunction {
    private final StringJoiner joined = new StringJoiner(",");

    @Override
    public void init(Connection conn) {
    }

    @Override
    public int getType(int[] inputTypes) {
        return Types.VARCHAR;
    }

    @Override
    public void add(Object value) {
        if (value != null) {
            joined.add(value.toString());
        }
    }

    @Override
    public Object getResult() {
        return joined.length() == 0 ? null : joined.toString();
    }
}
