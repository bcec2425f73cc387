package com.miremex.objectmodel.elements.database;

/**
 * A view of the model's database.
 */
public class DatabaseView extends AbstractDatabaseTable<OMDatabaseColumn> implements OMDatabaseView {

    private String definition;

    /**
     * The SQL query the view is defined by (made with DatabaseManager.createSQLViewDefinition).
     */
    public void setDefinition(String definition) {
        this.definition = definition;
    }

    /**
     * A view whose query gave the database no columns (its SQL no longer resolves, e.g. a table it
     * reads is gone) is invalid.
     */
    @Override
    public boolean isInvalid() {
        return getColumns().isEmpty();
    }
}
