/*
 * Collects the first column of each row of a JDBC result set into a double array. Callers use the
 * shared INSTANCE through QueryResultReader, which calls mapResultSet and then closes the result
 * set.
 */
package com.miremex.engine.internal.jdbc;

import com.miremex.engine.internal.DoubleList;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * An adapter for reading double arrays from SQL result set.
 *
 */
public class DoubleArrayQuery extends QueryResultReader<double[]> {
    public static final DoubleArrayQuery INSTANCE = new DoubleArrayQuery();
    private DoubleArrayQuery() {}

    protected double[] read(ResultSet rs) throws SQLException {
        DoubleList res = new DoubleList();
        while (rs.next()) {
            // JDBC columns are 1-based; getDouble reads a SQL NULL as 0.0.
            res.add(rs.getDouble(1));
        }

        return res.toArray();
    }

    @Override
    protected double[] mapResultSet(ResultSet rs) throws SQLException {
        return read(rs);
    }

}
