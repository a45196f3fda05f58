package com.hh.frame.stubs;

import java.sql.Connection;
import java.sql.Types;
import java.util.StringJoiner;

import org.h2.api.AggregateFunction;

/**
 * STAND-IN, for tests only: DM's WM_CONCAT aggregate for stubs/dm.sql, the group's non-null values
 * joined with commas in the order they come.
 */
public class DmWmConcat implements AggregateFunction {
    private final StringJoiner joined = new StringJoiner(",");
    private boolean any;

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
            any = true;
        }
    }

    @Override
    public Object getResult() {
        return any ? joined.toString() : null;
    }
}
