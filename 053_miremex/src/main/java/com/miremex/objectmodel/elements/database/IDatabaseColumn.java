package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.references.IReference;

/**
 * A column of a database table as the table editor sees it.
 */
public interface IDatabaseColumn {

    String getName();

    boolean isUnique();

    /**
     * @return the column of another table this one refers to, or null
     */
    IReference<OMDatabaseColumn> getForeignKey();

    /**
     * @return the value a new row gets in this column when none is given, as text, or null
     */
    String getDefaultValue();

    boolean isNotNull();
}
