package com.miremex.objectmodel.elements.database;

/**
 * The type of a database column.
 */
public interface IDatabaseColumnType {
}
