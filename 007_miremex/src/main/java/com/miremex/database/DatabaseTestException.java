/*
 * Unchecked exception tagged with an ErrorType, so callers can tell a query rejected for its
 * dynamic conditions from a wrapped SQLException without inspecting the cause.
 */
package com.miremex.database;

import java.sql.SQLException;

public class DatabaseTestException extends RuntimeException {
    private static final long serialVersionUID = -2168994906003668754L;

    public enum ErrorType {
        QUERY_CONTAINS_DYNAMIC_CONDITIONS,
        SQL_ERROR
    }

    private final ErrorType errorType;

    public DatabaseTestException(ErrorType errorType) {
        this.errorType = errorType;
    }

    /**
     * Wrapping a SQLException always sets SQL_ERROR and keeps the SQLException as the cause.
     */
    public DatabaseTestException(SQLException e) {
        super(e);
        this.errorType = ErrorType.SQL_ERROR;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
