/*
 * Creates an experiment for the model that holds the first selected tree node. run calls
 * ActionUtilities.applyChanges, resolves the model, and opens a NewElementWizard for it in a
 * dialog. On OK the element the wizard created is added to the model by a create command on the
 * shared stack. It is opened in the graphical editor when it is an Experiment, and in every case
 * it is then selected in the tree view.
 */
package com.miremex.actions.createnew;

import com.miremex.actions.ActionUtilities;
import com.miremex.actions.showin.ShowInGEAction;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.Experiment;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.NewElementWizard;
import com.miremex.views.modeltree.commands.CommandUtil;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * "Create New Experiment..." action.
 *
 */
public class NewExperimentAction extends AbstractNewAction  {

    public NewExperimentAction() {
        this.setText(ActionStrings.newExperiment);
        this.setImageDescriptor(im.findImage("icons/etool16/NewExperiment_wiz.gif"));
    }

    @Override
    public void run() {
        ActionUtilities.applyChanges();

        if(selection == null) return;
        // The selection field is declared as IStructuredSelection, so once it is non-null this
        // assert holds.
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

        // The wizard hands back an AbstractModelElement, so later steps cannot assume the result
        // is an Experiment.
        final NewElementWizard wizard = new NewElementWizard(model);
        final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        assert (window != null);
        final Shell shell = window.getShell();
        assert (shell != null);
        final WizardDialog wizardDialog = new WizardDialog(shell, wizard);

        final int result = wizardDialog.open();
        if (result == Window.OK) {
            AbstractModelElement element = wizard.getCreatedElement();
            ICommand cmd = PropertyChangeCommandFactory.createCreateCommand(model, element);
            MiremexWorkspace.getCommandStack().execute(cmd);
            // The type check guards the cast; other element kinds skip the graphical editor but
            // are still created and selected.
            if (element instanceof Experiment)
                ShowInGEAction.openGraphicalEditor((Experiment) element, null);
            // The selection is set directly on the tree view instead of through
            // CommandUtil.selectInTreeView, which the database and dimension actions use.
            CommandUtil.getTreeView().setSelection(new StructuredSelection(element));
        }
    }
}
