/*
 * Wraps a JDBC Statement so that each method throws the unchecked exception built by
 * TrackedResultSet.toRuntimeException instead of SQLException, and so that closing it can remove
 * it from a ResourceTracker. Every call is forwarded to the wrapped statement unchanged. Only
 * executeQuery, getGeneratedKeys and getResultSet add wrapping, returning TrackedResultSet objects
 * tied to this statement.
 */
package com.miremex.engine.internal.jdbc;

import com.miremex.engine.connectivity.ResultSet;
import com.miremex.engine.connectivity.Statement;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLWarning;

public final class TrackedStatement implements Statement {
    /**
     * The driver statement that every method forwards to; it is never replaced.
     */
    private final java.sql.Statement statement;
    /**
     * Null when the statement was created without tracking; close checks for that before
     * unregistering.
     */
    private final ResourceTracker tracker;

    /**
     * ResourceTracker.wrapStatement passes itself here only when it also adds this object to its
     * statement list.
     */
    public TrackedStatement(java.sql.Statement statement, ResourceTracker tracker) {
        this.statement = statement;
        this.tracker = tracker;
    }

    @Override
    public java.sql.Statement getSQLStatement() {
        return statement;
    }

    /**
     * Delegates, so the text is whatever the driver's statement prints, not anything about this
     * wrapper.
     */
    @Override
    public String toString() {
        return statement.toString();
    }

    /**
     * The result set is bound to this wrapper but gets no tracker, so it is not added to any
     * ResourceTracker list. It is closed by the caller, or by closing this statement, which under
     * JDBC also closes its current result set.
     */
    @Override
    public ResultSet executeQuery(String sql) {
        try {
            return new TrackedResultSet(this, statement.executeQuery(sql), null);
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    /**
     * Generated keys come back in the same untracked TrackedResultSet form as query results.
     */
    @Override
    public ResultSet getGeneratedKeys() {
        try {
            return new TrackedResultSet(this, statement.getGeneratedKeys(), null);
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    /**
     * JDBC returns null when the current result is an update count or there are no more results.
     * That null is passed through rather than wrapped.
     */
    @Override
    public ResultSet getResultSet() {
        try {
            java.sql.ResultSet resultSet = statement.getResultSet();
            if (resultSet == null) {
                return null;
            }
            return new TrackedResultSet(this, resultSet, null);
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    /**
     * The finally block unregisters even if the driver's close throws, so the tracker never keeps
     * a statement whose close was attempted. The exception still propagates after removal.
     */
    @Override
    public void close() {
        try {
            statement.close();
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        } finally {
            if (this.tracker != null) {
                this.tracker.unregisterStatement(this);
            }
        }
    }

    /**
     * The request is answered by the driver's statement. This wrapper's own types are not
     * considered.
     */
    @Override
    public <T> T unwrap(Class<T> iface) {
        try {
            return statement.unwrap(iface);
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    /**
     * Also answered by the driver's statement alone.
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) {
        try {
            return statement.isWrapperFor(iface);
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    /**
     * Returns the affected row count for INSERT, UPDATE or DELETE, or 0 for statements that return
     * nothing, as JDBC defines.
     */
    @Override
    public int executeUpdate(String sql) {
        try {
            return statement.executeUpdate(sql);
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    @Override
    public int getMaxFieldSize() {
        try {
            return statement.getMaxFieldSize();
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    /**
     * Sets the byte limit for character and binary column values; 0 means no limit.
     */
    @Override
    public void setMaxFieldSize(int max) {
        try {
            statement.setMaxFieldSize(max);
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    @Override
    public int getMaxRows() {
        try {
            return statement.getMaxRows();
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    /**
     * 0 means no row limit. Rows beyond a nonzero limit are dropped by the driver without error.
     */
    @Override
    public void setMaxRows(int max) {
        try {
            statement.setMaxRows(max);
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    @Override
    public void setEscapeProcessing(boolean enable) {
        try {
            statement.setEscapeProcessing(enable);
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    @Override
    public int getQueryTimeout() {
        try {
            return statement.getQueryTimeout();
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    /**
     * The timeout is in seconds; 0 means no limit.
     */
    @Override
    public void setQueryTimeout(int seconds) {
        try {
            statement.setQueryTimeout(seconds);
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    /**
     * JDBC allows cancel to be called from another thread while this statement is executing.
     */
    @Override
    public void cancel() {
        try {
            statement.cancel();
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    /**
     * Returns the driver's SQLWarning chain as it is; warnings are not turned into exceptions
     * here.
     */
    @Override
    public SQLWarning getWarnings() {
        try {
            return statement.getWarnings();
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    @Override
    public void clearWarnings() {
        try {
            statement.clearWarnings();
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    @Override
    public void setCursorName(String name) {
        try {
            statement.setCursorName(name);
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    /**
     * True means the first result is a result set, fetched through getResultSet, which wraps it.
     * False means an update count or nothing, read with getUpdateCount.
     */
    @Override
    public boolean execute(String sql) {
        try {
            return statement.execute(sql);
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    /**
     * Returns -1 when the current result is a result set or there are no more results.
     */
    @Override
    public int getUpdateCount() {
        try {
            return statement.getUpdateCount();
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    /**
     * Moves to the next result, and by default closes any result set obtained from getResultSet.
     */
    @Override
    public boolean getMoreResults() {
        try {
            return statement.getMoreResults();
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    @Override
    public void setFetchDirection(int direction) {
        try {
            statement.setFetchDirection(direction);
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    @Override
    public int getFetchDirection() {
        try {
            return statement.getFetchDirection();
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    /**
     * Only a hint to the driver; 0 lets the driver choose.
     */
    @Override
    public void setFetchSize(int rows) {
        try {
            statement.setFetchSize(rows);
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    @Override
    public int getFetchSize() {
        try {
            return statement.getFetchSize();
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    @Override
    public int getResultSetConcurrency() {
        try {
            return statement.getResultSetConcurrency();
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    @Override
    public int getResultSetType() {
        try {
            return statement.getResultSetType();
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    /**
     * Batched SQL runs only on executeBatch; clearBatch discards it.
     */
    @Override
    public void addBatch(String sql) {
        try {
            statement.addBatch(sql);
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    @Override
    public void clearBatch() {
        try {
            statement.clearBatch();
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    /**
     * Returns one update count per batched command, in the order the commands were added.
     */
    @Override
    public int[] executeBatch() {
        try {
            return statement.executeBatch();
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    /**
     * Returns the raw JDBC connection. Statements created from it directly are neither wrapped nor
     * tracked.
     */
    @Override
    public Connection getConnection() {
        try {
            return statement.getConnection();
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    /**
     * current is one of the Statement constants that tell the driver what to do with result sets
     * still open.
     */
    @Override
    public boolean getMoreResults(int current) {
        try {
            return statement.getMoreResults(current);
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    @Override
    public int executeUpdate(String sql, int autoGeneratedKeys) {
        try {
            return statement.executeUpdate(sql, autoGeneratedKeys);
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    @Override
    public int executeUpdate(String sql, int[] columnIndexes) {
        try {
            return statement.executeUpdate(sql, columnIndexes);
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    @Override
    public int executeUpdate(String sql, String[] columnNames) {
        try {
            return statement.executeUpdate(sql, columnNames);
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    @Override
    public boolean execute(String sql, int autoGeneratedKeys) {
        try {
            return statement.execute(sql, autoGeneratedKeys);
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    @Override
    public boolean execute(String sql, int[] columnIndexes) {
        try {
            return statement.execute(sql, columnIndexes);
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    @Override
    public boolean execute(String sql, String[] columnNames) {
        try {
            return statement.execute(sql, columnNames);
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    @Override
    public int getResultSetHoldability() {
        try {
            return statement.getResultSetHoldability();
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    /**
     * Reports the driver's state. After close on this wrapper it reads true, and the statement is
     * already unregistered.
     */
    @Override
    public boolean isClosed() {
        try {
            return statement.isClosed();
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    @Override
    public void setPoolable(boolean poolable) {
        try {
            statement.setPoolable(poolable);
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    @Override
    public boolean isPoolable() {
        try {
            return statement.isPoolable();
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    /**
     * The driver then closes the statement itself once its result sets close. That path does not
     * go through close here.
     */
    @Override
    public void closeOnCompletion() {
        try {
            statement.closeOnCompletion();
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    @Override
    public boolean isCloseOnCompletion() {
        try {
            return statement.isCloseOnCompletion();
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    /**
     * The large variants use long counts for updates that can exceed Integer.MAX_VALUE rows.
     */
    @Override
    public long getLargeUpdateCount() {
        try {
            return statement.getLargeUpdateCount();
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    @Override
    public void setLargeMaxRows(long max) {
        try {
            statement.setLargeMaxRows(max);
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    @Override
    public long getLargeMaxRows() {
        try {
            return statement.getLargeMaxRows();
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    /**
     * Returns one long count per batched command, in the order the commands were added.
     */
    @Override
    public long[] executeLargeBatch() {
        try {
            return statement.executeLargeBatch();
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    @Override
    public long executeLargeUpdate(String sql) {
        try {
            return statement.executeLargeUpdate(sql);
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    @Override
    public long executeLargeUpdate(String sql, int autoGeneratedKeys) {
        try {
            return statement.executeLargeUpdate(sql, autoGeneratedKeys);
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    @Override
    public long executeLargeUpdate(String sql, int[] columnIndexes) {
        try {
            return statement.executeLargeUpdate(sql, columnIndexes);
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }

    @Override
    public long executeLargeUpdate(String sql, String[] columnNames) {
        try {
            return statement.executeLargeUpdate(sql, columnNames);
        } catch (SQLException e) {
            throw TrackedResultSet.toRuntimeException(e);
        }
    }
}
