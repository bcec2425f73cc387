package com.miremex.objectmodel.elements.database;

/**
 * A view of the model's database.
 */
public interface OMDatabaseView extends OMAbstractDatabaseTable<OMDatabaseColumn>, IDatabaseTable<OMDatabaseColumn> {
}
