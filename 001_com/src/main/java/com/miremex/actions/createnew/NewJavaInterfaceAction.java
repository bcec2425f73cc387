/*
 * Creates a Java interface in the model that holds the first selected tree node through a
 * JavaInterfaceWizard. run resolves the model and returns without creating anything when there is
 * no active workbench window or shell. Otherwise it opens the dialog. On OK the interface is added
 * by a create command on the shared stack. Opening the Java editor and selecting it in the tree
 * are then posted to the display thread. Unlike the Java class action, no package dependency is
 * added.
 */
package com.miremex.actions.createnew;

import com.miremex.actions.ActionUtilities;
import com.miremex.actions.showin.ShowInJavaEditorAction;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.JavaInterfaceWizard;
import com.miremex.views.modeltree.commands.CommandUtil;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * "Create New Java Interface..." action.
 *
 */
public class NewJavaInterfaceAction extends AbstractNewAction {

    public NewJavaInterfaceAction() {
        super();

        this.setText(ActionStrings.newJavaInterface);
        this.setImageDescriptor(im.findImage("icons/etool16/NewJavaInterface_wiz.gif"));
    }

    @Override
    public void run() {
        ActionUtilities.applyChanges();

        if (selection == null) {
            return;
        }

        if (!(selection instanceof IStructuredSelection)) {
            return;
        }

        final Object firstElem = selection.getFirstElement();

        if (firstElem == null || !(firstElem instanceof ITreeNode)) {
            return;
        }

        final ITreeNode treeNode = (ITreeNode) firstElem;
        // As in the other create actions, extractModel walks up from the selected node to find the
        // model that receives the interface.
        final Model model = extractModel(treeNode);
        if (model == null) {
            return;
        }

        final JavaInterfaceWizard wizard = new JavaInterfaceWizard(model);
        final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        // No window or shell means no dialog, and run returns with nothing created.
        if (window == null) {
            return;
        }
        final Shell shell = window.getShell();
        if (shell == null) {
            return;
        }

        final WizardDialog wizardDialog = new WizardDialog(shell, wizard);

        final int result = wizardDialog.open();
        if (result == Window.OK) {
            // The wizard returns the interface as a JavaClass, the same element type the class
            // action creates, so the same create command and editor call apply.
            final JavaClass javaClass = wizard.getJavaClass();
            ICommand createCommand = PropertyChangeCommandFactory.createCreateCommand(model, javaClass);
            MiremexWorkspace.getCommandStack().execute(createCommand);

            // Editor opening and tree selection are deferred until after run has returned; the
            // final window is read at that time for its active page.
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    ShowInJavaEditorAction.openJavaEditor(window.getActivePage(), javaClass);
                    CommandUtil.getTreeView().setSelection(new StructuredSelection(javaClass));
                }
            });
        }
    }
}
