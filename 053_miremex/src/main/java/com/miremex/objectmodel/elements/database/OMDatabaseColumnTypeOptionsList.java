package com.miremex.objectmodel.elements.database;

/**
 * A database column type given by an option list.
 */
public interface OMDatabaseColumnTypeOptionsList extends IDatabaseColumnType {
}
