/*
 * Adds constraint settings to a column: boolean flags for auto-increment, index, not-null and
 * unique, a default value kept as a String, and a foreign key that points to another
 * OMDatabaseColumn through an IReference.
 */
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.references.IReference;

/**
 * Database table column object.
 */
public interface OMDatabaseColumn extends OMAbstractDatabaseColumn, IDatabaseColumn {

    boolean isAutoIncrement();

    void setAutoIncrement(boolean autoIncrement);

    String getDefaultValue();

    void setDefaultValue(String defaultValue);

    IReference<OMDatabaseColumn> getForeignKey();

    void setForeignKey(IReference<OMDatabaseColumn> foreignKey);

    boolean isIndex();

    void setIndex(boolean index);

    boolean isNotNull();

    void setNotNull(boolean notNull);

    boolean isUnique();

    void setUnique(boolean unique);
}
