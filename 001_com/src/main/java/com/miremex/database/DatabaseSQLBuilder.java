package com.miremex.database;

/**
 * SQL texts of queries on the model database's catalogue.
 */
public class DatabaseSQLBuilder {

    /**
     * A query of the column that the named constraint is on (one row with the column name, none if
     * no such constraint).
     */
    public static String buildSelectColumnNameByConstraintName(String constraintName) {
        return "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE WHERE CONSTRAINT_NAME = '"
                + constraintName.replace("'", "''") + "'";
    }
}
