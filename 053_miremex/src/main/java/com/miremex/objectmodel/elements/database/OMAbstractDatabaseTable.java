package com.miremex.objectmodel.elements.database;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.elements.references.IModule;

import java.util.Collection;
import java.util.List;

/**
 * Superclass for database tables.
 */
public interface OMAbstractDatabaseTable<C extends OMAbstractDatabaseColumn> extends NotEngineClass, IContainer, OMAbstractModelElement, IDatabaseChildObject, IClassReferencable, IDatabaseTable<C> {

    /**
     * This is the table-level flag. OMMireMexDatabase has a separate database-wide isAutoExport.
     */
    boolean isAutoExport();

    void setAutoExport(boolean autoExport);

    Collection<? extends OMAbstractModelElement> getChildren();

    /**
     * The list is typed by C, so a table only holds its own column kind, and column order is kept.
     */
    List<C> getColumns();

    void setColumns(List<C> columns);

    /**
     * Per OMMireMexDatabase.setLogTables, logging is now marked by this per-table flag.
     */
    boolean isLog();

    void setLog(boolean log);

    IModule getPackageReferencableParent();

    /**
     * The group is recorded on each table. OMMireMexDatabase.getGroups is deprecated in favour of
     * this.
     */
    OMDatabaseGroup getGroup();

    void setGroup(OMDatabaseGroup group);
}
