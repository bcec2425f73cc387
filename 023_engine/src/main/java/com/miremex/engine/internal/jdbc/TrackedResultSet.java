/*
 * Wraps a JDBC result set together with its connectivity statement and an optional tracker, and
 * passes each cursor and value call straight to the JDBC object. Any SQLException becomes a
 * RuntimeException that keeps its message and cause, so callers need no checked handling. close
 * closes the JDBC set and then, even when that fails, unregisters from the tracker.
 */
package com.miremex.engine.internal.jdbc;

import com.miremex.engine.connectivity.ResultSet;
import com.miremex.engine.connectivity.Statement;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Adapts a JDBC result set to the connectivity ResultSet interface; every SQLException is rethrown
 * unchecked through {@link #toRuntimeException(SQLException)}.
 */
public final class TrackedResultSet implements ResultSet {
    private final Statement statement;
    private final java.sql.ResultSet resultSet;
    /**
     * Null when the result set was wrapped without tracking; close then unregisters nothing.
     */
    private final ResourceTracker tracker;

    public TrackedResultSet(Statement statement, java.sql.ResultSet resultSet, ResourceTracker tracker) {
        this.statement = statement;
        this.resultSet = resultSet;
        this.tracker = tracker;
    }

    /**
     * The SQLException stays reachable through getCause, along with its SQL state and vendor error
     * code.
     */
    public static RuntimeException toRuntimeException(SQLException e) {
        return new RuntimeException(e.getMessage(), e);
    }

    @Override
    public java.sql.ResultSet getSQLResultSet() {
        return resultSet;
    }

    @Override
    public Statement getStatement() {
        return statement;
    }

    @Override
    public boolean next() {
        try {
            return resultSet.next();
        } catch (SQLException e) {
            throw toRuntimeException(e);
        }
    }

    @Override
    public boolean first() {
        try {
            // On a forward-only JDBC result set, first and absolute throw SQLException, which
            // surfaces here as a RuntimeException.
            return resultSet.first();
        } catch (SQLException e) {
            throw toRuntimeException(e);
        }
    }

    @Override
    public boolean absolute(int row) {
        try {
            return resultSet.absolute(row);
        } catch (SQLException e) {
            throw toRuntimeException(e);
        }
    }

    @Override
    public int getFetchSize() {
        try {
            return resultSet.getFetchSize();
        } catch (SQLException e) {
            throw toRuntimeException(e);
        }
    }

    @Override
    public int getRow() {
        try {
            return resultSet.getRow();
        } catch (SQLException e) {
            throw toRuntimeException(e);
        }
    }

    @Override
    public ResultSetMetaData getMetaData() {
        try {
            return resultSet.getMetaData();
        } catch (SQLException e) {
            throw toRuntimeException(e);
        }
    }

    @Override
    public Object getObject(int columnIndex) {
        try {
            return resultSet.getObject(columnIndex);
        } catch (SQLException e) {
            throw toRuntimeException(e);
        }
    }

    @Override
    public void close() {
        try {
            // The finally block runs whether this close succeeds or throws, so the tracker drops
            // this set even when the driver fails to close it.
            resultSet.close();
        } catch (SQLException e) {
            throw toRuntimeException(e);
        } finally {
            // A tracked result set leaves the tracker, which closes its statement as well.
            if (tracker != null) {
                tracker.unregisterResultSet(this);
            }
        }
    }

    @Override
    public String toString() {
        // Returns the JDBC object's text, which says nothing of this wrapper.
        return resultSet.toString();
    }
}
