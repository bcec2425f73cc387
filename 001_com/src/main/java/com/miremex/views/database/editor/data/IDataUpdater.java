package com.miremex.views.database.editor.data;

/**
 * Reloads the table editor's rows from the database.
 */
public interface IDataUpdater {

    void updateData();
}
