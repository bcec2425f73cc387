/*
 * Creates an agent class based on a selected database table. run takes the first selected element
 * and acts only when it is a DatabaseTable; any other element does nothing. Before the dialog
 * opens, it fills the wizard's AgentCreationModel with a name derived from the table, the table
 * itself and the choices that mark the agent as table based. On OK the wizard's commands run as
 * one compound command on the shared stack, and the new class is opened in the graphical editor
 * and selected.
 */
package com.miremex.actions.createnew;

import com.miremex.actions.showin.ShowInGEAction;
import com.miremex.internal.util.WorkbenchEditorOpener;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.ui.AgentCreationModel;
import com.miremex.ui.DatabaseChoice;
import com.miremex.ui.ElementKind;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.ModelLimits;
import com.miremex.ui.NewModelWizard;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * "Create New Agent base for selected table..." action.
 *
 */
public class NewAOCForTableAction extends AbstractNewAction {

    public NewAOCForTableAction() {
        this.setText(ActionStrings.newAgent);
        this.setImageDescriptor(im.findImage("icons/etool16/NewActiveObject_wiz.gif"));
    }

    @Override
    public void run() {
        Object firstElement = selection.getFirstElement();
        if (firstElement instanceof DatabaseTable) {
            DatabaseTable table = (DatabaseTable) firstElement;
            // The wizard is built on the table's own model, so the agent lands in the model that
            // holds the table.
            NewModelWizard wizard = new NewModelWizard(table.getModel(), ModelLimits.getInstance().getPrefix());
            AgentCreationModel agentCreationModel = wizard.getModelData();

            // The table name is first turned into a Java identifier, and the model's
            // getFreeElementName turns that into the suggested agent name.
            agentCreationModel.agentName.setValue(table.getModel().getFreeElementName(
                    StringUtilities.getJavaIdentifier(table.getName())));
            // These four values preselect the existing table as the agent's source, so the wizard
            // opens with them already set rather than with its defaults.
            agentCreationModel.databaseTable.setValue(table);
            agentCreationModel.databaseChoice.setValue(DatabaseChoice.USE_EXISTING_TABLE);
            agentCreationModel.sourceKind.setValue(ElementKind.DATABASE_TABLE);
            agentCreationModel.basedOnTable.setValue(true);

            Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
            final WizardDialog wizardDialog = new WizardDialog(shell, wizard);
            wizardDialog.setPageSize(780, 470);

            final int result = wizardDialog.open();
            if (result == Window.OK) {
                CompoundCommand compoundCommand = new CompoundCommand("Create agent command");

                // Only the wizard's own commands are added here; unlike NewAOCAction, no library
                // dependency commands are appended.
                for (ICommand command : wizard.buildCommands())
                    compoundCommand.addCommand(command);

                MiremexWorkspace.getCommandStack().execute(compoundCommand);
                ActiveObjectClass aoc = wizard.getCreatedClass();
                // Opening and selecting happen after execution, once the created class exists.
                ShowInGEAction.openGraphicalEditor(aoc, null);
                WorkbenchEditorOpener.selectElement(aoc);
            }
        }
    }
}
