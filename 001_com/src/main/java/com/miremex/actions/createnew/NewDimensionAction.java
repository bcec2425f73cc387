/*
 * Creates a dimension in the model that holds the first selected tree node. run resolves the model
 * and, when the first element is itself a Dimension, passes it on to the public static openWizard,
 * which accepts any model and an optional dimension. openWizard fills in a default name, shows a
 * DimensionWizard dialog, and on OK executes a create command for the new dimension on the shared
 * command stack and selects it in the tree.
 */
package com.miremex.actions.createnew;

import com.miremex.actions.ActionUtilities;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.DatabaseStrings;
import com.miremex.ui.DimensionWizard;
import com.miremex.views.modeltree.commands.CommandUtil;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * "Create New Dimension..." action.
 *
 */
public class NewDimensionAction extends AbstractNewAction   {
    public NewDimensionAction() {
        this.setText(ActionStrings.newDimension);
        this.setImageDescriptor(im.findImage("icons/etool16/NewDimension_wiz.gif"));
    }

    @Override
    public void run() {
        // Runs before the null check, so it happens even when nothing is selected.
        ActionUtilities.applyChanges();

        if(selection == null) return;
        assert(selection instanceof IStructuredSelection);
        final IStructuredSelection ss = selection;
        final Object firstElem = ss.getFirstElement();

        if(firstElem == null || !(firstElem instanceof ITreeNode))    {
            return;
        }

        final ITreeNode treeNode = (ITreeNode) firstElem;

        final Model model = extractModel(treeNode);
        if (model == null) { // such situation is theoretically impossible
            return;
        }

        // A selected dimension is handed to the wizard; any other node gives null.
        final Dimension selDimension = firstElem instanceof Dimension ? (Dimension) firstElem : null;
        openWizard(model, selDimension);
    }

    public static void openWizard(Model model, Dimension selectedDimension) {
        final DimensionWizard wizard = new DimensionWizard(model, selectedDimension);
        // The default name from DatabaseStrings goes through the model's getFreeElementName before
        // the dialog opens.
        wizard.setDimensionName(model.getFreeElementName(DatabaseStrings.defaultDimensionName));
        final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        // These asserts check anything only when the JVM runs with assertions enabled.
        assert (window != null);
        final Shell shell = window.getShell();
        assert (shell != null);
        final WizardDialog wizardDialog = new WizardDialog(shell, wizard);
        final int result = wizardDialog.open();

        if (result == Window.OK) {
            Dimension dimension = wizard.getCreatedDimension();
            // The dimension is added to the model by a command, and it is selected only after
            // execution, when the tree already contains it.
            ICommand cmd = PropertyChangeCommandFactory.createCreateCommand(model, dimension);
            MiremexWorkspace.getCommandStack().execute(cmd);
            CommandUtil.selectInTreeView(dimension, true);
        }
    }
}
