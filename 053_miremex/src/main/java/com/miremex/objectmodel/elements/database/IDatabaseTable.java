package com.miremex.objectmodel.elements.database;

import java.util.List;

/**
 * A database table (or view) as the table editor sees it.
 */
public interface IDatabaseTable<C extends IDatabaseColumn> {

    String getName();

    List<C> getColumns();

    /**
     * Whether its rows may be edited in the table editor.
     */
    boolean isEditable();
}
