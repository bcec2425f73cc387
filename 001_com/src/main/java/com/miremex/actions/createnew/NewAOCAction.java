/*
 * Creates a new agent class in the model that contains the first selected tree node, after a
 * wizard collects its settings. run calls ActionUtilities.applyChanges, resolves the model through
 * the inherited extractModel, runs a limit check for ActiveObjectClass, and only then opens a
 * NewModelWizard dialog. On OK, the wizard's commands are gathered into one compound command,
 * together with an add command for each of the wizard's library packages the model does not yet
 * depend on. That command runs on the shared command stack, and the created class is then opened
 * in the graphical editor and selected.
 */
package com.miremex.actions.createnew;

import com.miremex.actions.ActionUtilities;
import com.miremex.actions.showin.ShowInGEAction;
import com.miremex.internal.util.WorkbenchEditorOpener;
import com.miremex.objectmodel.commands.ALObservableListCommandFactory;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.references.PackageReference;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.LimitationChecks;
import com.miremex.ui.ModelLimits;
import com.miremex.ui.NewModelWizard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * "Create New Agent..." action.
 *
 */
public class NewAOCAction extends AbstractNewAction {

    public NewAOCAction() {
        this.setText(ActionStrings.newAgent);
        this.setImageDescriptor(im.findImage("icons/etool16/NewActiveObject_wiz.gif"));
    }

    @Override
    public void run() {
        // Runs before every check, so it happens even when the action then returns early with
        // nothing selected.
        ActionUtilities.applyChanges();

        if (selection == null) {
            return;
        }

        assert (selection instanceof IStructuredSelection);
        final IStructuredSelection ss = selection;
        final Object firstElem = ss.getFirstElement();
        if (firstElem == null || !(firstElem instanceof ITreeNode)) {
            return;
        }
        final ITreeNode treeNode = (ITreeNode) firstElem;
        final Model model = extractModel(treeNode);
        if (model == null) { // such situation is theoretically impossible
            return;
        }
        // If the limit check for ActiveObjectClass fails, run stops here, before any wizard or
        // dialog is built.
        if (!LimitationChecks.checkModelLimit(model, ActiveObjectClass.class, 1))
            return;

        final NewModelWizard wizard = new NewModelWizard(model, ModelLimits.getInstance().getPrefix());

        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        final WizardDialog wizardDialog = new WizardDialog(shell, wizard);
        // The dialog page is fixed at 780 by 470, the same size the table-based agent action uses.
        wizardDialog.setPageSize(780, 470);

        final int result = wizardDialog.open();
        if (result == Window.OK) {
            CompoundCommand compoundCommand = new CompoundCommand("Create agent command");
            for (ICommand command : wizard.buildCommands())
                compoundCommand.addCommand(command);
            // Only packages missing from the model's dependencies get a command, and each command
            // comes from a fresh factory bound to the model and its dependency list.
            wizard.getModelData().libraryPackageStream().filter(pr -> !model.getDependencies().contains(pr)).map(pr -> {
                ALObservableListCommandFactory<PackageReference> cf = new ALObservableListCommandFactory<>(model, "Model Or Library Dependencies");
                return cf.createAddCommand(pr);
            }).forEach(compoundCommand::addCommand);

            // The agent and its dependencies go to the stack as a single compound command, after
            // all parts have been added.
            MiremexWorkspace.getCommandStack().execute(compoundCommand);
            // The created class is read only after the command has executed, then shown in the
            // graphical editor and selected.
            ActiveObjectClass aoc = wizard.getCreatedClass();
            ShowInGEAction.openGraphicalEditor(aoc, null);
            WorkbenchEditorOpener.selectElement(aoc);
        }
    }
}
