/*
 * Holds the state that a new-database-table flow collects (mode, target group, table name, import
 * settings, chosen class) and turns it into a single command in execute2. buildCommand chooses by
 * ImportMode: an empty table given columns, tables brought in through DatabaseImportContext, or a
 * table filled from clipboard data by ExcelClipboardTableImporter. execute2 runs that command on
 * the workspace command stack, then marks or opens the resulting table. setMode must be called
 * first, since buildCommand switches on the mode.
 */
package com.miremex.ui;

import com.miremex.database.TableImportSettings;
import com.miremex.database.util.DatabaseUtils;
import com.miremex.internal.util.WorkbenchEditorOpener;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.database.AbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseGroup;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.support.indication.IndicatorManager;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.modeltree.commands.CommandUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NewDatabaseTableModel 
    implements ConfigurableElement {

    private final Model model;
    
    private DatabaseTable createdTable = null;
    
    private DatabaseGroup group;
    
    private ImportMode mode = null;
    
    private final DatabaseImportContext importHelper;
    
    private final ExcelClipboardTableImporter clipboardHelper;
    
    /**
     * Starts as an empty immutable list, so nothing is imported until setImportSettings supplies
     * table/settings pairs.
     */
    private List<Map.Entry<DatabaseTable, TableImportSettings>> importSettings = Collections.emptyList();
    
    private Map<Parameter, Boolean> parameterSelection;
    
    private List<ActiveObjectClass> classesWithParameters;
    
    private String tableName;
    
    private ActiveObjectClass activeObjectClass;
    
    public NewDatabaseTableModel(Model m, ActiveObjectClass activeObjectClass, DatabaseGroup group){
        super();
        this.model = m;
        this.activeObjectClass = activeObjectClass;
        this.group = group;
        this.tableName = DatabaseStrings.defaultTableName;
        this.importHelper = new DatabaseImportContext(m);
        this.clipboardHelper = new ExcelClipboardTableImporter(m);
        // Computed once at construction; active object classes added to the model later do not
        // appear.
        this.classesWithParameters = findClassesWithParameters();
    }

    public ActiveObjectClass getActiveObjectClass() {
        return activeObjectClass;
    }
    
    public DatabaseGroup getGroup() {
        return group;
    }

    /**
     * @param group the group to set
     */
    public void setGroup2(DatabaseGroup group) {
        this.group = group;
    }
    
    public void setTableName(String name) {
        this.tableName = name;
    }

    public Model getModel() {
        return model;
    }

    /**
     * @return the importHelper
     */
    public DatabaseImportContext getImportHelper() {
        return importHelper;
    }

    /**
     * @return the mode
     */
    public ImportMode getMode() {
        return mode;
    }

    /**
     * @param mode the mode to set
     */
    public void setMode(ImportMode mode) {
        this.mode = mode;
    }
    
    public ICommand buildCommand() throws SQLException {
        // Only EMPTY_TABLE and FROM_EXCEL_CLIPBOARD assign createdTable; after IMPORT_TABLES it
        // keeps its earlier value, which starts as null.
        switch (mode) {
        case EMPTY_TABLE:
            createdTable = createTable();
            ensureColumn(createdTable);
            return PropertyChangeCommandFactory.createCreateCommand(getModel().getDatabase(), createdTable);
        case IMPORT_TABLES:
            // The shared import helper's table settings are cleared first, so tables from an
            // earlier run are not imported again.
            importHelper.getImportSettings().getTableSettings().clear();
            for (Map.Entry<DatabaseTable, TableImportSettings> e : importSettings) {
                // A chosen group overrides each imported table's group; with no group, the tables
                // keep their own.
                if (getGroup() != null) {
                    e.getKey().setGroup(getGroup());
                }
                importHelper.getImportSettings().getTableSettings().put(e.getKey(), e.getValue());
            }
            return importHelper.createImportCommand(importHelper.getImportSettings());
        case FROM_EXCEL_CLIPBOARD:
            createdTable = createTable();
            return clipboardHelper.createTableFromClipboard(createdTable);
        // Any other mode produces no command, and execute2 returns without acting.
        default:
            return null;
        }
    }
    
    /**
     * A table from createTable has exactly one column, so this adds a second one; tables with any
     * other column count are left unchanged.
     */
    private void ensureColumn(DatabaseTable table) {
        List<OMDatabaseColumn> cols = table.getColumns();
        if (cols.size() == 1) {
            DatabaseColumn column = ElementFactory.createElement(DatabaseColumn.class, table);
            column.setParent(table);
            table.addModelElement(column);
        }
    }

    public DatabaseTable getCreatedTable() {
        return createdTable;
    }

    /**
     * The name comes from db.getFreeElementName(tableName), and the table starts with a single
     * column from createColumn. The current group, if any, is applied.
     */
    private DatabaseTable createTable() {
        MireMexDatabase db = getModel().getDatabase();
        DatabaseTable result = ElementFactory.createElement(DatabaseTable.class, db);
        result.setParent(db);
        result.setName(db.getFreeElementName(tableName));
        List<OMDatabaseColumn> cols = new ArrayList<OMDatabaseColumn>();
        DatabaseColumn column = ElementFactory.createColumn(result);
        column.setParent(result);
        cols.add(column);
        if (getGroup() != null) {
            result.setGroup(getGroup());
        }
        result.setColumns(cols);
        return result;
    }

    /**
     * @return the clipboardHelper
     */
    public ExcelClipboardTableImporter getClipboardHelper() {
        return clipboardHelper;
    }

    /**
     * @return the importSettings
     */
    public List<Map.Entry<DatabaseTable, TableImportSettings>> getImportSettings() {
        return importSettings;
    }

    /**
     * @param importSettings the importSettings to set
     */
    public void setImportSettings(List<Map.Entry<DatabaseTable, TableImportSettings>> importSettings) {
        this.importSettings = importSettings;
    }

    public List<ActiveObjectClass> getClassesWithParameters() {
        return classesWithParameters;
    }
    
    /**
     * Keeps only the active object classes for which DatabaseUtils reports at least one parameter.
     */
    private List<ActiveObjectClass> findClassesWithParameters() {
        List<ActiveObjectClass> result = new ArrayList<ActiveObjectClass>();
        for (ActiveObjectClass aoc : getModel().getActiveObjectClasses()) {
            List<Parameter> params = DatabaseUtils.getParametersFromAOC(aoc);
            if (!params.isEmpty()) {
                result.add(aoc);
            }
        }
        return result;
    }
    
    /**
     * Rebuilds the map on every call, in parameter order, with every parameter of the chosen class
     * set to true. Changes made to a map returned earlier are therefore lost. The map is empty
     * when no class is set.
     */
    public Map<Parameter, Boolean> getParameterSelection() {
        parameterSelection = new LinkedHashMap<Parameter, Boolean>();
        if (activeObjectClass != null) {
            List<Parameter> params = DatabaseUtils.getParametersFromAOC(activeObjectClass);
            for (Parameter p : params) {
                parameterSelection.put(p, true);
            }
        }
        return parameterSelection;
    }

    @Override
    public void execute2() {
        try {
            ICommand cmd = buildCommand();

            if (cmd == null) {
                return;
            }

            MiremexWorkspace.getCommandStack().execute(cmd);

            // This local shadows the field and holds the table built by buildCommand.
            DatabaseTable createdTable = getCreatedTable();

            // Only a new empty table gets an indicator on its Name property, with the name's
            // length passed as the last argument.
            if (getMode() == ImportMode.EMPTY_TABLE) {
                //indicate name
                IndicatorManager.setActiveIndicator(new Indicator(createdTable,
                        "Name",
                        0, 0, 0, createdTable.getName().length()));
            }

            // An import can create several tables and sets no single createdTable, so selecting
            // and opening happen only for the other modes.
            if (getMode() != ImportMode.IMPORT_TABLES) {
                CommandUtil.selectInTreeView(createdTable, true);
                WorkbenchEditorOpener.openDatabaseTable((AbstractDatabaseTable) createdTable);
            }
        } catch (SQLException e) {
            // An SQLException can only come from buildCommand, so in that case nothing has been
            // put on the command stack.
            ErrorHandlingUtils.showErrorDialog(e.getLocalizedMessage(), e);    
        }
    }   
}
