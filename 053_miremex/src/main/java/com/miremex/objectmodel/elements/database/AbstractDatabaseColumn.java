package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.AbstractModelElement;

import java.util.Collection;
import java.util.Collections;

/**
 * A column of a table of the model's database; the table is its parent.
 */
public abstract class AbstractDatabaseColumn extends AbstractModelElement implements OMAbstractDatabaseColumn {

    private IDatabaseColumnType type;

    /**
     * A column has no children.
     */
    @Override
    public Collection<AbstractModelElement> getChildren() {
        return Collections.emptyList();
    }

    @Override
    public IDatabaseColumnType getType() {
        return type;
    }

    @Override
    public void setType(IDatabaseColumnType type) {
        this.type = type;
    }
}
