/*
 * Fills a caller-supplied TableFunction from a two-column result set, reading column 1 as
 * arguments and column 2 as values, row by row. Each read overwrites the data of that same
 * TableFunction and returns it.
 */
package com.miremex.engine.internal.jdbc;

import com.miremex.engine.TableFunction;
import com.miremex.engine.internal.DoubleList;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TableFunctionQuery extends QueryResultReader {
    private TableFunction tableFunction;

    public TableFunctionQuery(TableFunction tableFunction) {
        this.tableFunction = tableFunction;
    }

    protected TableFunction read(ResultSet rs) throws SQLException {
        DoubleList lst1 = new DoubleList();
        DoubleList lst2 = new DoubleList();
        while (rs.next()) {
            lst1.add(rs.getDouble(1));
            lst2.add(rs.getDouble(2));
        }
        // Row order is kept, so arguments and values stay paired by index.
        tableFunction.setArgumentsAndValues(lst1.toArray(), lst2.toArray());

        return tableFunction;
    }

    @Override
    protected Object mapResultSet(ResultSet rs) throws SQLException {
        return read(rs);
    }

}
