package com.miremex.objectmodel.elements.database;

/**
 * A table of the model's database.
 */
public interface OMDatabaseTable extends OMAbstractDatabaseTable<OMDatabaseColumn>, IDatabaseTable<OMDatabaseColumn> {

    /**
     * A table's rows are edited in the table editor.
     */
    @Override
    default boolean isEditable() {
        return true;
    }
}
