package com.miremex.objectmodel.elements.database;

/**
 * The type of a database column.
 */
public interface IDatabaseColumnType {

    /**
     * @return the kind of the type: a plain SQL type, an option list or code
     */
    DatabaseColumnTypeEnum getType();

    /**
     * @return the SQL type definition the column is stored with, e.g. "VARCHAR(255)" or "DOUBLE"
     */
    String getSQLType();
}
