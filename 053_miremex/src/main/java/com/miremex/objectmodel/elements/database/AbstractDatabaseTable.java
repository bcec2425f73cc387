/*
 * Gives a database table its columns as child elements and accepts only column elements as
 * children, plus flags for auto export and logging and an optional group. setColumns replaces all
 * columns through the container's remove and add methods, and getPackageReferencableParent reports
 * the table's model as its module.
 */
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.IModule;

import java.util.ArrayList;
import java.util.List;

/**
 * A table (or view) of the model's database; its columns are its children.
 */
public abstract class AbstractDatabaseTable<C extends OMAbstractDatabaseColumn> extends AbstractContainerElement implements OMAbstractDatabaseTable<C> {

    private boolean autoExport;
    private boolean log;
    private OMDatabaseGroup group;

    @Override
    @SuppressWarnings("unchecked")
    public List<C> getColumns() {
        // The double cast turns the list of OMAbstractDatabaseColumn into List<C> without
        // checking, which holds only if every column child really is a C.
        return (List<C>) (List<?>) getChildren(OMAbstractDatabaseColumn.class);
    }

    @Override
    public void setColumns(List<C> columns) {
        // Iterates a copy, so removing columns does not change the list being read.
        for (OMAbstractModelElement column : new ArrayList<>(getColumns())) {
            removeModelElement(column);
        }
        for (C column : columns) {
            addModelElement(column);
        }
    }

    @Override
    public boolean acceptAsChild(OMAbstractModelElement element) {
        return element instanceof OMAbstractDatabaseColumn;
    }

    @Override
    public boolean isAutoExport() {
        return autoExport;
    }

    @Override
    public void setAutoExport(boolean autoExport) {
        this.autoExport = autoExport;
    }

    /**
     * @return true for a table (or view) that the model writes its log to
     */
    @Override
    public boolean isLog() {
        return log;
    }

    @Override
    public void setLog(boolean log) {
        this.log = log;
    }

    @Override
    public OMDatabaseGroup getGroup() {
        return group;
    }

    @Override
    public void setGroup(OMDatabaseGroup group) {
        this.group = group;
    }

    @Override
    public IModule getPackageReferencableParent() {
        return getModel();
    }
}
