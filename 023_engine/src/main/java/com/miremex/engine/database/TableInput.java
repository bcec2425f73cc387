package com.miremex.engine.database;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.Utilities;
import com.miremex.engine.connectivity.ResultSet;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.UiMessages;

import java.io.Serializable;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class for reading tables from database.
 *
 * All selected rows can be preloaded with {@link #loadAll()};
 * otherwise rows are read from the underlying SQL result set.
 *
 * For loaded rows it is possible to access column data for different rows, while for
 * real-time SQL loading it is only possible to access current row data.
 *
 * Class implements {@link Serializable}; the result set and utilities are transient
 * and are not serialized.
 */
public class TableInput implements Serializable,AutoCloseable {
    private static final long serialVersionUID = -1279147618228864910L;

    // maximum number of preloaded rows
    private static final int MAX_ROWS = 1_000_000;

    // fields for real-time loading from SQL
    private transient ResultSet resultSet = null;
    /**
     * Not written by default serialization; it is marked for custom serialization handling.
     */
    @MireMexCustomSerialization
    private transient Utilities utilities;
    private String queryName;
    private Object[] params;

    // fields for preloaded values
    private LoadedRows rows = null;
    /**
     * -1 means "before the first row", so the first next() after loading moves to row 0.
     */
    private int rowIndex = -1;


    public TableInput(Utilities utilities, String queryName, Object... params) {
        this.utilities = utilities;
        this.queryName = queryName;
        this.params = params;
    }

    private interface ResultSetFunction<R> {
        R apply(ResultSet call) throws SQLException;
    }

    private <R> R applyToResultSet(ResultSetFunction<R> fn) {
        try {
            return fn.apply(getResultSet());
        }catch(SQLException e) {
            throw EngineUtils.toRuntimeException(e);
        }
    }

    private ResultSet getResultSet() {
        if (resultSet == null) {
            // Opened lazily on first use and kept until close(), so all cursor calls share one
            // result set.
            resultSet = utilities.selectResultSet(queryName,params);
        }
        return resultSet;
    }

    /**
     * Returns value under given column in current row of a table.
     *
     * If table was preloaded, the value of the current {@code rowIndex}
     * will be returned. Otherwise, internal SQL result set driver will be used.
     *
     * @param colname name of a column.
     * @param resultClass type that should be returned by the method.
     * @param <T> type that should be returned by the method.
     * @return value under given column in current row of a table.
     */
    public <T> T getValue(String colname,Class<T> resultClass) {
        if (rows != null) {
            return rows.getValue(rowIndex,colname,resultClass);
        }else {
            try {
                return utilities.sqlGetObject(getResultSet().getSQLResultSet(), colname, resultClass);
            } catch (Exception e) {
                throw utilities.error(e, "Error while selecting column '%s' of type '%s' from result set from %s", colname, resultClass, queryName);
            }
        }
    }

    public int size() {
        if (rows != null) {
            return rows.rowCount();
        }else {
            try(ResultSet rs = utilities.selectResultSet(queryName,params)) {
                int count = 0;
                while (rs.next()) {
                    ++count;
                }
                return count;
            }
        }
    }

    /**
     * Returns value under given column in row of a preloaded table.
     *
     * If table wasn't preloaded, an error is reported.
     *
     * @param rowIndex index of a row.
     * @param colname name of a column.
     * @param resultClass type that should be returned by the method.
     * @param <T> type that should be returned by the method.
     * @return value under given column in row of a preloaded table.
     */
    public <T> T getValue(int rowIndex,String colname,Class<T> resultClass) {
        if (rows == null) {
            utilities.error("Please call loadAll() function");
        }
        return rows.getValue(rowIndex,colname,resultClass);
    }

    /**
     * Calls internal SQL result set driver {@code next} method.
     *
     * If table was preloaded, moves {@code rowIndex} to the next row.
     *
     * @return result of {@code next}.
     * @see ResultSet#next()
     */
    public boolean next() {
        if (rows != null) {
            // Past the last row this returns false and leaves rowIndex unchanged.
            return seek(rowIndex+1);
        }else {
            return applyToResultSet(ResultSet::next);
        }
    }
    /**
     * Calls internal SQL result set driver {@code absolute} method.
     *
     * If table was preloaded, sets {@code rowIndex} to the given value.
     *
     * @param row number of a row to seek.
     * @return result of {@code absolute}.
     * @see ResultSet#absolute(int)
     */
    public boolean absolute(int row) {
        if (rows != null) {
            // For preloaded rows, row is an index from 0, checked by seek.
            return seek(row);
        }else {
            return applyToResultSet(rs->rs.absolute(row));
        }
    }
    /**
     * Calls internal SQL result set driver {@code first} method.
     *
     * If table was preloaded, sets {@code rowIndex} to the first row in a table.
     *
     * @return result of {@code first}.
     * @see ResultSet#first()
     */
    public boolean first() {
        if (rows != null) {
            // Returns false on an empty preloaded table.
            return seek(0);
        }else {
            return applyToResultSet(ResultSet::first);
        }
    }

    /**
     * Closes a table and freeing all underlying resources.
     */
    @Override
    public void close() {
        // Preloaded rows are dropped first, so later calls fall back to the SQL result set.
        rows = null;
        if (resultSet != null) {
            try {
                resultSet.close();
            } finally {
                // Cleared even if close throws, so the next access opens a new result set.
                resultSet = null;
            }
        }
    }

    /**
     * Preloads all rows.
     */
    public void loadAll() {
        // Uses its own result set, closed when reading ends; any lazily opened result set is left
        // untouched.
        try(ResultSet rs = utilities.selectResultSet(queryName,params)) {
            rows = new LoadedRows(rs);
            // Resets the cursor so next() starts at row 0 of the new data.
            rowIndex = -1;
        } catch (SQLException e) {
            throw utilities.error(e, UiMessages.TABLE_LOAD_ERROR);
        }
    }

    private boolean seek(int target) {
        // Valid targets are 0 to rowCount - 1; rowIndex only changes on success.
        if (target >= rows.rowCount() || target < 0)  {
            return false;
        }else {
            rowIndex = target;
            return true;
        }
    }

    /**
     * An inner class, so it can use the outer utilities and queryName in error messages.
     */
    private class LoadedRows implements Serializable {
        private static final long serialVersionUID = 6129045334269228679L;

        private List<Object[]> rows;

        private Map<String,Integer> columnIndex = new HashMap<>();

        public LoadedRows(ResultSet rs) throws SQLException {
            List<Object[]> rows = new ArrayList<>();

            ResultSetMetaData rsmd = rs.getMetaData();
            int cc = rsmd.getColumnCount();

            // first add labels
            for (int i = 0;i < cc;++i) {
                // Keys are lowercased, so lookups by column name ignore case.
                columnIndex.put(rsmd.getColumnLabel(i+1).toLowerCase(),i);
            }

            // then add names, note that names are
            // added without overriding
            for (int i = 0;i < cc;++i) {
                // Labels take priority: for "SELECT a AS b, b", label b maps to 0, name a maps to
                // 0, and the second column's name b does not replace it.
                columnIndex.putIfAbsent(rsmd.getColumnName(i+1).toLowerCase(),i);
            }

            while(rs.next()) {
                Object[] row = new Object[cc];
                for (int i = 0;i < cc;++i) {
                    // JDBC columns count from 1; the row array counts from 0.
                    Object val = rs.getObject(i+1);
                    row[i] = val;
                }
                rows.add(row);
                // Checked after adding, so the error fires on row 1,000,001.
                if (rows.size() > MAX_ROWS) {
                    throw utilities.error("Too many rows in the table %s: more than %s",queryName,MAX_ROWS);
                }
            }
            this.rows = rows;
        }

        public int rowCount() {
            return rows.size();
        }
        public <T> T getValue(int rowIndex,String colname,Class<T> resultClass) {
            // Lowercased to match the keys built in the constructor.
            Integer colIdx = columnIndex.get(colname.toLowerCase());
            if (colIdx == null) {
                throw utilities.error("Column '%s' not found",colname);
            }
            // rowIndex is not range-checked here; -1 or a value past the end makes List.get throw.
            Object val = rows.get(rowIndex)[colIdx];
            return utilities.castTypes(val,resultClass);
        }
    }

}
