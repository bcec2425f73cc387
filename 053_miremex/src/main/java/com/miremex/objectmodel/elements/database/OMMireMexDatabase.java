/*
 * Declares the model's database element. It owns tables and views, holds Excel export settings
 * reached through a resource reference, and keeps import settings, input data sources, logging and
 * shutdown-compact switches, and a list of table references to export. Tables appear through
 * several getters of different scope and element type: abstract tables, all tables, tables and log
 * tables. The list setters for log tables, log views and groups are deprecated, because that
 * membership is kept on each table or view.
 */
package com.miremex.objectmodel.elements.database;

import com.miremex.codegen.IGeneratable;
import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.PeerReference;
import com.miremex.objectmodel.elements.references.IReferencable;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;

import java.util.Collection;
import java.util.List;

/**
 * MireMex database.
 */
public interface OMMireMexDatabase extends IGeneratable, NotEngineClass, IContainer, OMAbstractModelElement, IDatabaseElement, IReferencable {

    /**
     * Elements here are typed over the abstract table, so it can hold any table subtype;
     * getAllTables and getTables are narrowed to OMDatabaseTable.
     */
    Collection<OMAbstractDatabaseTable<?>> getAbstractDatabaseTables();

    Collection<OMDatabaseTable> getAllTables();

    boolean isAutoExport();

    void setAutoExport(boolean autoExport);

    Collection<? extends OMAbstractModelElement> getChildren();

    /**
     * Path, file name, resource and reference are four views of one export target; only the
     * reference has a setter here.
     */
    String getExportExcelAbsolutePath();

    String getExportExcelFileName();

    OMResource getExportExcelResource();

    OMResourceReference getExportExcelResourceRef();

    void setExportExcelResourceRef(OMResourceReference exportExcelResourceRef);

    /**
     * Marked EXPLICIT, unlike the CALCULATED marks used elsewhere, and it holds references to
     * tables rather than the tables themselves.
     */
    @PeerReference(PeerReference.Type.EXPLICIT)
    List<IReference<OMAbstractDatabaseTable<?>>> getExportedTablesReferences();

    void setExportedTablesReferences(List<IReference<OMAbstractDatabaseTable<?>>> exportedTablesReferences);

    List<OMImportSettings> getImportSettings();

    void setImportSettings(List<OMImportSettings> importSettings);

    /**
     * Sources are a plain String array with a setter that takes a whole new array.
     */
    String[] getInputDataSources();

    void setInputDataSources(String[] inputDataSources);

    List<? extends OMDatabaseTable> getLogTables();

    /**
     * @deprecated Tables that should be logged are identified by flag in each table.
     */
    @Deprecated
    void setLogTables(List<OMDatabaseTable> logTables);

    List<? extends OMDatabaseView> getLogViews();

    /**
     * @deprecated Views that should be logged are identified by flag in each view.
     */
    @Deprecated
    void setLogViews(List<OMDatabaseView> logViews);

    boolean isLogging();

    void setLogging(boolean logging);

    boolean isShutdownCompact();

    void setShutdownCompact(boolean shutdownCompact);

    List<? extends OMDatabaseTable> getTables();

    List<? extends OMDatabaseView> getViews();

    /**
     * @deprecated Use {@link OMDatabaseTable#getGroup()} and {@link OMDatabaseView#getGroup()} instead.
     */
    @Deprecated
    List<OMDatabaseGroup> getGroups();

    /**
     * @deprecated Use {@link OMDatabaseTable#setGroup(OMDatabaseGroup)}
     * and {@link OMDatabaseView#setGroup(OMDatabaseGroup)} instead.
     */
    @Deprecated
    void setGroups(List<OMDatabaseGroup> groups);

    /**
     * Takes the single table whose change is reported.
     */
    void fireModelElementChange(OMAbstractDatabaseTable<?> table);
}
