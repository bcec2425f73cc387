package com.miremex.objectmodel.elements.database;

/**
 * A table of the model's database.
 */
public class DatabaseTable extends AbstractDatabaseTable<OMDatabaseColumn> implements OMDatabaseTable {
}
