/*
 * Imports database tables chosen in a dialog into the first selected model, then selects the
 * imported tables in the model tree. run takes the model from the action's current selection and
 * opens a TableImportPage backed by an ImportCommandFactory. It copies the tables ticked in the
 * dialog into the factory's import settings and executes the resulting command on the workspace
 * command stack. selectTablesInTree then looks the chosen tables up again in the model's database
 * and hands them to the tree view.
 */
package com.miremex.actions.database;

import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.database.TableImportSettings;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.ui.DialogTitles;
import com.miremex.ui.ImportCommandFactory;
import com.miremex.ui.TableImportPage;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.modeltree.commands.CommandUtil;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ImportDatabaseAction extends AbstractSelectionListenerAction {

    public ImportDatabaseAction(IWorkbenchWindow window) {
        super(window);
        setText(DialogTitles.IMPORT_DATABASE);
    }

    @Override
    public void run() {
        //apply all pending changes first
        ActionUtilities.applyChanges();

        Model activeModel = null;
        //selected model
        List<Model> selectedModel = ActionUtilities.getSelectedModels(this.actualSelecton);

        // With no selected model the action does nothing; when several are selected only the first
        // one is used.
        if (selectedModel.size() == 0) {
            return;
        } else {
            activeModel = selectedModel.get(0);
        }

        Shell sh = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

        // wizard to execute import
        ImportCommandFactory wizard = new ImportCommandFactory(activeModel);
        TableImportPage firstPage = new TableImportPage(sh, wizard);

        // call wizard, if user press Cancel import operation will not occur
        if (firstPage.open() != Window.OK)
            return;
        // Clearing first makes the settings hold exactly the tables ticked in this dialog,
        // whatever the factory put there on construction.
        wizard.getImportSettings().getTableSettings().clear();
        for (Map.Entry<DatabaseTable, TableImportSettings> entry : firstPage.getSelectedTables()) {
            wizard.getImportSettings().getTableSettings().put(entry.getKey(), entry.getValue());
        }
        try {
            // An SQLException while building the command is only logged, and the tree selection
            // below still runs afterwards.
            MiremexWorkspace.getCommandStack().execute(wizard.createImportCommand(wizard.getImportSettings()));
        } catch (SQLException e) {
            ErrorHandlingUtils.log(e);
        }
        selectTablesInTree(activeModel, firstPage.getSelectedTables());
    }

    private void selectTablesInTree(Model activeModel, List<Map.Entry<DatabaseTable, TableImportSettings>> selectedTables) {
        // Tables are matched by name because the elements to select are read back from the model's
        // database after the import command has run.
        Set<String> tableNames = selectedTables.stream()
                .map(entry -> entry.getKey().getName())
                .collect(Collectors.toSet());
        // The array is sized by the number of chosen tables; slots not filled by a name match stay
        // null when passed to the tree view.
        AbstractModelElement[] toSelect = new AbstractModelElement[selectedTables.size()];
        int idx = 0;
        for (DatabaseTable databaseTable : activeModel.getDatabase().getTables()) {
            if (tableNames.contains(databaseTable.getName())) {
                toSelect[idx++] = databaseTable;
            }
        }
        CommandUtil.selectInTreeView(toSelect, true);
    }


}
