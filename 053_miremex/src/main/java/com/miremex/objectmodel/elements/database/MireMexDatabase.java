/*
 * Keeps a model's database tables, views and groups as children and derives every list from them.
 * Tables and views are split by class and by their log flag, so one child list backs the plain,
 * log and group lists. The log and group setters replace children rather than storing a list.
 * Import, export, auto-export, logging and compaction settings are plain fields. Export file
 * details are read through the export resource reference on each call.
 */
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.AbstractOrderedContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.elements.resources.Resource;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The database of a model: its tables, views (the log ones among them) and groups are its
 * children.
 */
public class MireMexDatabase extends AbstractOrderedContainer implements OMMireMexDatabase {

    private boolean autoExport;
    private boolean logging;
    private boolean shutdownCompact;
    /**
     * Starts as an empty array, not null, so callers can loop over it before a setter runs.
     */
    private String[] inputDataSources = new String[0];
    /**
     * These two lists are returned live and swapped whole by their setters, so a caller holding
     * the old list no longer sees the database's list after a set.
     */
    private List<OMImportSettings> importSettings = new ArrayList<>();
    private OMResourceReference exportExcelResourceRef;
    private List<IReference<OMAbstractDatabaseTable<?>>> exportedTablesReferences = new ArrayList<>();

    @Override
    public boolean acceptAsChild(OMAbstractModelElement element) {
        // Only tables, views and groups are taken as children; any other element is refused.
        return element instanceof OMAbstractDatabaseTable || element instanceof OMDatabaseGroup;
    }

    @Override
    public Collection<OMAbstractDatabaseTable<?>> getAbstractDatabaseTables() {
        // Builds a new list on each call, so adding to the result does not add a child.
        List<OMAbstractDatabaseTable<?>> tables = new ArrayList<>();
        for (OMAbstractModelElement e : getChildren()) {
            if (e instanceof OMAbstractDatabaseTable) {
                tables.add((OMAbstractDatabaseTable<?>) e);
            }
        }
        return tables;
    }

    /**
     * @return the names its tables and views (log ones included) take in the model's database
     */
    public List<String> getUsedDatabaseNames() {
        return getAbstractDatabaseTables().stream().map(OMAbstractModelElement::getName).collect(Collectors.toList());
    }

    /**
     * @return the tables, log tables included
     */
    @Override
    public Collection<OMDatabaseTable> getAllTables() {
        // Selects by the OMDatabaseTable interface, so views, which implement OMDatabaseView
        // instead, are left out here.
        return getChildren(OMDatabaseTable.class);
    }

    @Override
    public List<DatabaseTable> getTables() {
        // Unlike getAllTables, this selects by the DatabaseTable class and drops log tables.
        return getChildren(DatabaseTable.class).stream().filter(t -> !t.isLog()).collect(Collectors.toList());
    }

    @Override
    public List<DatabaseView> getViews() {
        return getChildren(DatabaseView.class).stream().filter(v -> !v.isLog()).collect(Collectors.toList());
    }

    @Override
    public List<DatabaseTable> getLogTables() {
        return getChildren(DatabaseTable.class).stream().filter(OMDatabaseTable::isLog).collect(Collectors.toList());
    }

    /**
     * Replaces the log tables with the given ones.
     */
    @Override
    public void setLogTables(List<OMDatabaseTable> logTables) {
        replaceLog(getLogTables(), logTables);
    }

    @Override
    public List<DatabaseView> getLogViews() {
        return getChildren(DatabaseView.class).stream().filter(OMDatabaseView::isLog).collect(Collectors.toList());
    }

    /**
     * Replaces the log views with the given ones.
     */
    @Override
    public void setLogViews(List<OMDatabaseView> logViews) {
        replaceLog(getLogViews(), logViews);
    }

    /**
     * Removes every old entry before adding any, and marks each replacement as log before adding
     * it, so the log filters find it at once. An empty replacement just removes all the old ones.
     * The old list is a fresh list built by getLogTables or getLogViews, so removing children does
     * not change the list being looped over.
     */
    private void replaceLog(List<? extends OMAbstractDatabaseTable<?>> old, List<? extends OMAbstractDatabaseTable<?>> replacement) {
        for (OMAbstractDatabaseTable<?> t : old) {
            removeModelElement(t);
        }
        for (OMAbstractDatabaseTable<?> t : replacement) {
            t.setLog(true);
            addModelElement(t);
        }
    }

    @Override
    public List<OMDatabaseGroup> getGroups() {
        return getChildren(OMDatabaseGroup.class);
    }

    @Override
    public void setGroups(List<OMDatabaseGroup> groups) {
        // Removes all current groups and then adds the given ones in list order.
        for (OMDatabaseGroup g : getGroups()) {
            removeModelElement(g);
        }
        for (OMDatabaseGroup g : groups) {
            addModelElement(g);
        }
    }

    /**
     * @return a group name starting with {@code baseName} that no element of the database has
     */
    public String getFreeGroupName(String baseName) {
        return getFreeElementName(baseName);
    }

    @Override
    public boolean isAutoExport() {
        return autoExport;
    }

    @Override
    public void setAutoExport(boolean autoExport) {
        this.autoExport = autoExport;
    }

    @Override
    public boolean isLogging() {
        return logging;
    }

    @Override
    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    @Override
    public boolean isShutdownCompact() {
        return shutdownCompact;
    }

    @Override
    public void setShutdownCompact(boolean shutdownCompact) {
        this.shutdownCompact = shutdownCompact;
    }

    @Override
    public String[] getInputDataSources() {
        return inputDataSources;
    }

    @Override
    public void setInputDataSources(String[] inputDataSources) {
        this.inputDataSources = inputDataSources;
    }

    @Override
    public List<OMImportSettings> getImportSettings() {
        return importSettings;
    }

    @Override
    public void setImportSettings(List<OMImportSettings> importSettings) {
        this.importSettings = importSettings;
    }

    @Override
    public OMResourceReference getExportExcelResourceRef() {
        return exportExcelResourceRef;
    }

    @Override
    public void setExportExcelResourceRef(OMResourceReference exportExcelResourceRef) {
        this.exportExcelResourceRef = exportExcelResourceRef;
    }

    /**
     * @return the resource of the Excel file the database is exported to, or null
     */
    @Override
    public OMResource getExportExcelResource() {
        // Null when no reference is set; otherwise, whatever the reference resolves to.
        return exportExcelResourceRef != null ? exportExcelResourceRef.getElement() : null;
    }

    @Override
    public String getExportExcelFileName() {
        OMResource resource = getExportExcelResource();
        // Keeps only the last path part, e.g. a path of data/out.xlsx gives out.xlsx; a missing
        // resource or path gives null.
        return resource != null && resource.getPath() != null ? new File(resource.getPath()).getName() : null;
    }

    @Override
    public String getExportExcelAbsolutePath() {
        OMResource resource = getExportExcelResource();
        // Only a Resource has an absolute path here; any other OMResource implementation gives
        // null.
        return resource instanceof Resource ? ((Resource) resource).getAbsolutePath().toString() : null;
    }

    @Override
    public List<IReference<OMAbstractDatabaseTable<?>>> getExportedTablesReferences() {
        return exportedTablesReferences;
    }

    @Override
    public void setExportedTablesReferences(List<IReference<OMAbstractDatabaseTable<?>>> exportedTablesReferences) {
        this.exportedTablesReferences = exportedTablesReferences;
    }

    /**
     * Tells the listeners of the database that the table changed.
     */
    @Override
    public void fireModelElementChange(OMAbstractDatabaseTable<?> table) {
        // Fires under the property name Tables, with a null old value and the table as the new
        // value.
        firePropertyChange("Tables", null, table);
    }
}
