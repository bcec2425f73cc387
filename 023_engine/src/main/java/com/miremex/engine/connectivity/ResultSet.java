package com.miremex.engine.connectivity;

import java.sql.ResultSetMetaData;

/**
 * A JDBC result set whose methods throw no checked exceptions: database errors come as runtime
 * exceptions. {@link #getSQLResultSet()} gives the underlying JDBC result set.
 */
public interface ResultSet extends AutoCloseable {

    java.sql.ResultSet getSQLResultSet();

    /**
     * @return the statement that produced this result set (may be <code>null</code>)
     */
    Statement getStatement();

    boolean next();

    boolean first();

    boolean absolute(int row);

    int getFetchSize();

    /**
     * @return the number of the current row, from 1; 0 if there is none
     */
    int getRow();

    ResultSetMetaData getMetaData();

    Object getObject(int columnIndex);

    /**
     * Closes this result set together with its statement.
     */
    void close();
}
