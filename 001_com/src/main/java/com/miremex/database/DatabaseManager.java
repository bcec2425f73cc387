package com.miremex.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Statements of the model database that the editor runs.
 */
public class DatabaseManager {

    /**
     * DELETE of the rows whose key column has the value of parameter 1, or, for a null key, whose key
     * column is NULL (then without parameters).
     */
    public static PreparedStatement createDeleteRowStatement(Connection connection, String tableName, String keyColumnName, boolean nullKey) throws SQLException {
        return connection.prepareStatement("DELETE FROM " + tableName + " WHERE " + keyColumnName + (nullKey ? " IS NULL" : " = ?"));
    }

    /**
     * The definition of a view made from a query: the query's text without surrounding blanks and
     * without the semicolons that end it.
     */
    public static String createSQLViewDefinition(String query) {
        String definition = query.trim();
        while (definition.endsWith(";")) {
            definition = definition.substring(0, definition.length() - 1).trim();
        }
        return definition;
    }
}
