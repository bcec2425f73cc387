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

    /**
     * @return true when the view shows nothing the model can use: it is left out of the generated
     * code, the export and the table editors
     */
    boolean isInvalid();
}
