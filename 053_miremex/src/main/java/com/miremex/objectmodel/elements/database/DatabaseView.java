package com.miremex.objectmodel.elements.database;

/**
 * A view of the model's database.
 */
public class DatabaseView extends AbstractDatabaseTable<OMDatabaseColumn> implements OMDatabaseView {
}
