/*
 * Opens a table import wizard to create a database table in the model that holds the first
 * selected tree node. run seeds a NewDatabaseTableModel with that model, plus an agent class and a
 * database group when the selection supplies them. It then hands that model to the public static
 * createTableWithWizard, which works from any prepared table model. Nothing is created until the
 * dialog closes with OK and the table model's execute2 runs.
 */
package com.miremex.actions.createnew;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.database.DatabaseGroup;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.CustomWizardDialog;
import com.miremex.ui.NewDatabaseTableModel;
import com.miremex.ui.TableImportWizard;
import com.miremex.ui.UiStrings;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * "Create New Database Table..." action
 *
 */
public class NewDatabaseTableAction extends AbstractNewAction {

    public NewDatabaseTableAction() {
        this.setText(ActionStrings.newDatabaseTable);
        this.setImageDescriptor(im.findImage("icons/etool16/NewDatabaseTable_wiz.gif"));
    }

    @Override
    public void run() {
        Object firstElem = selection.getFirstElement();
        if (firstElem == null || !(firstElem instanceof ITreeNode))
            return;

        ITreeNode treeNode = (ITreeNode) firstElem;
        final Model model = extractModel(treeNode);
        if (model == null)
            return;

        List<Object> l = new ArrayList<Object>();
        ActiveObjectClass selectedClass = null;
        // An agent class is passed on only when it has at least one parameter; otherwise
        // selectedClass stays null.
        if (firstElem instanceof ActiveObjectClass) {
            ActiveObjectClass aoc = (ActiveObjectClass) firstElem;
            if (aoc.getParameters().size() > 0)
                selectedClass = aoc;
        }
        DatabaseGroup selectedGroup = null;
        // A DatabaseGroup as the first element is passed along as well; for any other node both
        // selectedClass and selectedGroup stay null.
        if (firstElem instanceof DatabaseGroup) {
            selectedGroup = (DatabaseGroup) firstElem;
        }
        createTableWithWizard(new NewDatabaseTableModel(model, selectedClass, selectedGroup));
    }


    public static void createTableWithWizard(final NewDatabaseTableModel newTableModel) {
        TableImportWizard wizard = new TableImportWizard(newTableModel);
        wizard.setWindowTitle(UiStrings.newDatabaseTableTitle);

        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        // A CustomWizardDialog is used here, where the other create actions use a plain
        // WizardDialog.
        final WizardDialog wizardDialog = new CustomWizardDialog(shell, wizard);
        wizardDialog.setPageSize(780, 470);

        final int result = wizardDialog.open();
        // On cancel or any other result, execute2 is never called and the table model's data is
        // simply dropped.
        if (result == Window.OK)
            newTableModel.execute2();
    }
}
