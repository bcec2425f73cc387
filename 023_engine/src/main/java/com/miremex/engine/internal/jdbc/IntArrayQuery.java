/*
 * Collects the first column of each row into an int array, in the same way as DoubleArrayQuery.
 * The private constructor leaves INSTANCE as the only object, and it is used through
 * QueryResultReader, which closes the result set.
 */
package com.miremex.engine.internal.jdbc;

import com.miremex.engine.internal.IntList;

import java.sql.ResultSet;
import java.sql.SQLException;

public class IntArrayQuery extends QueryResultReader<int[]> {
    public static final IntArrayQuery INSTANCE = new IntArrayQuery();
    private IntArrayQuery() {}

    protected int[] read(ResultSet rs) throws SQLException {
        IntList res = new IntList();
        while (rs.next()) {
            res.add(rs.getInt(1));
        }

        return res.toArray();
    }

    @Override
    protected int[] mapResultSet(ResultSet rs) throws SQLException {
        return read(rs);
    }

}
