package com.miremex.objectmodel.elements.database;

/**
 * A view of the model's database.
 */
public interface OMDatabaseView extends OMAbstractDatabaseTable<OMDatabaseColumn>, IDatabaseTable<OMDatabaseColumn> {

    /**
     * A view's rows are only shown.
     */
    @Override
    default boolean isEditable() {
        return false;
    }
}
