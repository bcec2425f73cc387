/*
 * Base for readers that turn a whole result set into one value. Subclasses implement mapResultSet,
 * and both public entry points call it, close the result set in a finally block, and rethrow any
 * SQLException, including one from close, as the engine's runtime query error.
 */
package com.miremex.engine.internal.jdbc;

import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.UiMessages;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads a value from an SQL result set and closes the result set afterwards.
 *
 */
public abstract class QueryResultReader<T>{
    protected abstract T mapResultSet(ResultSet rs) throws SQLException;

    
    public T readSqlResultSet(ResultSet rs) {
        try {
            try {
                return mapResultSet(rs);
            } finally {
                rs.close();
            }
        } catch (SQLException e) {
            throw EngineUtils.runtimeError(e, UiMessages.QUERY_ERROR_MESSAGE);
        }
    }
    
    public T read( com.miremex.engine.connectivity.ResultSet rs) {
        try {
            try {
                // Maps the underlying JDBC result set but closes the engine wrapper, so the
                // wrapper's own close logic runs.
                return mapResultSet(rs.getSQLResultSet());
            } finally {
                rs.close();
            }
        } catch(SQLException e) {
            throw EngineUtils.runtimeError(e, UiMessages.QUERY_ERROR_MESSAGE);
        }
        
    }
}
