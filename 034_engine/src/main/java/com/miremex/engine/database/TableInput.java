package com.miremex.engine.database;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Utilities;
import com.miremex.engine.connectivity.ResultSet;
import com.miremex.engine.internal.Messages;
import com.miremex.engine.internal.ObjectDescriptions;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Container for database data.<br/>
 * Initially does not load data from database; the result set is opened on first access.<br/>
 *
 * After call <code>loadAll</code> contains all database data organized in matrix.
 *
 * Purpose: access to database data by column name and row number.<br/>
 * Initially the current row number is -1 (before first).<br/>
 * <code>next()</code> sets current row to next and returns <code>true</code>.<br/>
 * If row value exists returns <code>true</code>, otherwise returns <code>false</code> and thereafter current remains unchanged.<br/>
 *
 * Data is accessed by database column name.<br/>
 * Value can be converted implicitly.<br/>
 * <pre>
 *     <code>
 *         TableInput data = query("SELECT name, value, weight FROM data");
 *         ...
 *         double x = 0;
 *         String t = data.getValue("name", String.class);
 *         if(t.equals("test")) x = data.getValue("value", Integer.class);
 *         else x = data.getValue("weight", Long.class);
 *         ...
 *     </code>
 * </pre>
 *
 * After call <code>loadAll</code> data organized in matrix.<br/>
 * Memory inefficient!<br/>
 * If all rows are required then must be used.<br/>
 * <pre>
 *     <code>
 *         TableInput data = query("SELECT name, value, weight FROM data");
 *         data.loadAll();
 *         ...
 *         double x = 0;
 *         for(int i = 0; i < data.size(); i++){
 *            String t = data.getValue(i,"name", String.class);
 *            if(t.equals("test")) x = data.getValue(i, "value", Integer.class);
 *            if(x < 100) x += data.getValue(i, "weight", Long.class);
 *         }
 *         ...
 *     </code>
 * </pre>
 */
@MireMexInternalAPI
public class TableInput implements Serializable, AutoCloseable {
    private static final long serialVersionUID = -1279147618228864910L;

    /**
     * Not serialized; currentResultSet reopens it through resultSupplier and replays the saved
     * position.
     */
    private transient ResultSet resultSet;
    /**
     * Not written by default serialization; the state streams write and restore it as a custom
     * child.
     */
    @MireMexCustomSerialization
    private transient Utilities utilities;
    /**
     * Serialized with the object, so the supplier has to be Serializable for writing to succeed;
     * QuerySupplier is.
     */
    private Supplier<ResultSet> resultSupplier;
    private RowCache cache = null;
    /**
     * Row index into the cache after loadAll, 0-based. Without a cache it is -1 except across
     * serialization, where it holds the 0-based row to restore.
     */
    private int currentRow = -1;

    /**
     * Loading reports an error once more than this many rows have been read.
     */
    private static final int MAX_ROWS = 1_000_000;

    public TableInput(Utilities utilities, String query, Object... sqlParams) {
        this.utilities = utilities;
        this.resultSupplier = new QuerySupplier(query, sqlParams);
    }    

    @MireMexInternalAPI
    public TableInput(Utilities utilities, Supplier<ResultSet> resultSupplier) {
        this.utilities = utilities;
        this.resultSupplier = resultSupplier;
    }

    /**
     * Returns value from database for row number  from function <code>next()</code> and corresponding result set column.
     * 
     * @param columnName name of database column
     * @param typeClass   class of value
     * @return value of given column at current row
     */
    public <T> T getValue(String columnName, Class<T> typeClass){
        if(cache != null) return cache.readCell(currentRow, columnName, typeClass);
        try{
            return utilities.sqlGetObject(currentResultSet().getSQLResultSet(), columnName, typeClass);
        }catch(Exception e){
            throw utilities.error(e, "Error while selecting column '%s' of type '%s' from result set", columnName, typeClass);
        }
    }

    /**
     * Returns number of loaded rows after <code>loadAll()</code>, otherwise the number of rows the query selects.
     * @return size of result set
     */
    public int size(){
        if(cache != null) return cache.rowCount();
        try (ResultSet resultSet = resultSupplier.get()) {
            int count = 0;
            while(resultSet.next()) count++;
            return count;
        }
    }

    /**
     * Returns value from database for given row and corresponding result set column.<br/>
     * Only allowed if <code>loadAll()</code> function called previously.
     * 
     * @param rowNum - row number in result set
     * @param columnName - column name from database
     * @param typeClass class of value
     * @return value of given column at given row
     */
    public <T> T getValue(int rowNum, String columnName, Class<T> typeClass) {
        if(cache == null) {
            utilities.error("Please call loadAll() function");
        }
        return cache.readCell(rowNum, columnName, typeClass);
    }

    /**
     * Moves current position to the following row.
     * 
     * @return true if new current row is valid row, false - otherwise
     */
    public boolean next() {
        // At the last row this returns false and leaves currentRow on that row.
        if(cache != null)  return moveTo(currentRow + 1);
        return applyToResultSet(ResultSet::next);
    }

    /**
     * Moves current position to given row.
     * 
     * @return true if new current row is valid row, false - otherwise
     */
    public boolean absolute(int rowNum) {
        if(cache != null) return moveTo(rowNum);
        return applyToResultSet(rs -> rs.absolute(rowNum));
    }

    /**
     * Moves current position to be first row.
     * 
     * @return true if new current row is valid row, false - otherwise
     */
    public boolean first() {
        if(cache != null)  return moveTo(0);
        return applyToResultSet(ResultSet::first);
    }

    @Override
    public void close(){
        // The cache is dropped even when no result set is open. The field is cleared in finally,
        // so a close that fails still lets the next access reopen.
        cache = null;
        if (resultSet!=null){
            try {
                resultSet.close();
            }
            finally {
                resultSet = null;
            }
        }
    }

    /**
     * Loads all data from database into memory.<br/>
     * After call, <code>getValue</code> can be called with row number - <code>getValue(int, String, Class<?>)</code>.
     */
    public void loadAll(){
        // Takes a fresh result set from the supplier and closes it when done; the lazily opened
        // resultSet field is left as it is. The position resets to before the first row.
        try (ResultSet resultSet = resultSupplier.get()) {
            cache = new RowCache(resultSet);
            currentRow = -1;
        }
        catch (SQLException e) {
            throw utilities.error(e, Messages.TABLE_LOAD_FAILED);
        }
    }

    @FunctionalInterface
    private static interface ResultSetFunction<R> {
        R apply(ResultSet resultSet) throws SQLException;
    }

    private <R> R applyToResultSet(ResultSetFunction<R> function) {
        try {
            return function.apply(currentResultSet());
        }
        catch (SQLException e) {
            throw ObjectDescriptions.wrapException(e);
        }
    }

    /**
     * Opens the result set if needed and moves it to the stored row position
     * (restored after deserialization).
     */
    private ResultSet currentResultSet(){
        // Replays the saved position: currentRow 2 means three next() calls, landing on the third
        // row, with currentRow ending at -1.
        if(resultSet == null){
            resultSet = this.resultSupplier.get();
            while(currentRow >= 0){
                resultSet.next();
                currentRow--;
            }
        }
        return resultSet;
    }

    private boolean moveTo(int newRow){
        // Out-of-range rows leave the position unchanged.
        if(newRow >= cache.rowCount() || newRow < 0)  return false;
        this.currentRow = newRow;
        return true;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        if(cache == null) {
            // Without a cache, only the live result set knows the position. Its 1-based row
            // becomes the 0-based index that currentResultSet replays after deserialization. With
            // a cache, currentRow is already the position.
            currentRow = (resultSet != null) ? resultSet.getRow() - 1 : -1;
        }
        out.defaultWriteObject();
    }

    private class RowCache implements Serializable{
        private static final long serialVersionUID = 6129045334269228679L;

        private List<Object[]> rows;
        private Map<String, Integer> columnIndex = new HashMap<>();

        public RowCache(ResultSet resultSet) throws SQLException{
            List<Object[]> rows = new ArrayList<>();
            ResultSetMetaData metaData = resultSet.getMetaData();
            int columnCount = metaData.getColumnCount();
            for(int i = 0; i < columnCount; i++){
                // Keys are lowercased so lookups ignore case. Labels go in first; putIfAbsent then
                // adds column names only where no label already uses that key, so a label wins
                // over a name.
                this.columnIndex.put(metaData.getColumnLabel(i + 1).toLowerCase(), i);
            }
            for(int i = 0; i < columnCount; i++){
                this.columnIndex.putIfAbsent(metaData.getColumnName(i + 1).toLowerCase(), i);
            }
            while(resultSet.next()){
                Object[] row = new Object[columnCount];
                for(int i = 0; i < columnCount; i++) row[i] = resultSet.getObject(i + 1);
                rows.add(row);
                // Checked after adding, so the 1,000,001st row triggers the error.
                if(rows.size() > MAX_ROWS) {
                    throw utilities.error("Too many rows in the table: more than %s", MAX_ROWS);
                }
            }

            this.rows = rows;
        }

        public int rowCount(){
            return rows.size();
        }

        public <T> T readCell(int row, String column, Class<T> typeClass){
            Integer index = columnIndex.get(column.toLowerCase());
            if(index == null) throw utilities.error("Column '%s' not found", column);
            return utilities.castTypes(rows.get(row)[index], typeClass);
        }
    }

    /**
     * Inner, not static: serializing it carries the enclosing TableInput, and executeSelect uses
     * that instance's utilities.
     */
    private class QuerySupplier implements Supplier<ResultSet>, Serializable {
        private static final long serialVersionUID = -2727391879483820668L;
        
        private String sql;
        private Object[] params;
        
        QuerySupplier(String sql, Object[] params) {
            this.sql = sql;
            this.params = params;
        }
        
        public ResultSet executeSelect() {
            return utilities.selectResultSet(sql, params);
        }
        
        @Override
        public ResultSet get() {
            return executeSelect();
        }
    }
}
