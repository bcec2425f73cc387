/*
 * Holds the settings of one column of the model's database: auto-increment, default value, foreign
 * key, index, not-null and unique. Each setting has a getter and a setter that only read or store
 * its field. Nothing here writes to the database or checks one setting against another.
 */
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.references.IReference;

/**
 * A column of a table of the model's database.
 */
public class DatabaseColumn extends AbstractDatabaseColumn implements OMDatabaseColumn {

    /**
     * The flags start false, and the default value and foreign key start null, until a setter
     * runs. A null foreign key means the column refers to no other column.
     */
    private boolean autoIncrement;
    private String defaultValue;
    private IReference<OMDatabaseColumn> foreignKey;
    private boolean index;
    private boolean notNull;
    private boolean unique;

    @Override
    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    @Override
    public void setAutoIncrement(boolean autoIncrement) {
        this.autoIncrement = autoIncrement;
    }

    @Override
    public String getDefaultValue() {
        return defaultValue;
    }

    @Override
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public IReference<OMDatabaseColumn> getForeignKey() {
        return foreignKey;
    }

    @Override
    public void setForeignKey(IReference<OMDatabaseColumn> foreignKey) {
        this.foreignKey = foreignKey;
    }

    @Override
    public boolean isIndex() {
        return index;
    }

    @Override
    public void setIndex(boolean index) {
        this.index = index;
    }

    @Override
    public boolean isNotNull() {
        return notNull;
    }

    @Override
    public void setNotNull(boolean notNull) {
        this.notNull = notNull;
    }

    @Override
    public boolean isUnique() {
        return unique;
    }

    @Override
    public void setUnique(boolean unique) {
        this.unique = unique;
    }
}
