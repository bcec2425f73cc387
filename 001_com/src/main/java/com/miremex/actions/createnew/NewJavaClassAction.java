/*
 * Creates a Java class in the model that holds the first selected tree node through a
 * JavaClassWizard. run resolves the model and returns without creating anything when there is no
 * active workbench window or shell. Otherwise it opens the dialog. On OK the class is added by a
 * create command on the shared stack, and the model gains a package reference to the library or
 * other model that holds the chosen base class. Opening the Java editor and selecting the class
 * are posted to the display thread and run later.
 */
package com.miremex.actions.createnew;

import com.miremex.actions.ActionUtilities;
import com.miremex.actions.showin.ShowInJavaEditorAction;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.references.PackageReference;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.JavaClassWizard;
import com.miremex.views.modeltree.commands.CommandUtil;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * "Create New Java Class..." action.
 *
 */
public class NewJavaClassAction extends AbstractNewAction {

    public NewJavaClassAction() {
        super();

        this.setText(ActionStrings.newJavaClass);
        this.setImageDescriptor(im.findImage("icons/etool16/NewJavaClass_wiz.gif"));
    }

    @Override
    public void run() {
        ActionUtilities.applyChanges();

        if (selection == null) {
            return;
        }

        if (selection == null) {
            return;
        }

        final Object firstElem = selection.getFirstElement();
        if (firstElem == null || !(firstElem instanceof ITreeNode)) {
            return;
        }

        final ITreeNode treeNode = (ITreeNode) firstElem;
        // The model is found by walking up the tree from the selected node, so the new class goes
        // into that node's model.
        final Model model = extractModel(treeNode);
        if (model == null) { // such situation is theoretically impossible
            return;
        }

        final JavaClassWizard wizard = new JavaClassWizard(model);
        final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        // A missing window or shell ends run before any dialog opens, rather than failing on an
        // assert.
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
            final JavaClass javaClass = wizard.getJavaClass();
            ICommand createCommand = PropertyChangeCommandFactory.createCreateCommand(model, javaClass);
            MiremexWorkspace.getCommandStack().execute(createCommand);

            // make the model depend on the library or model that holds the base class
            JavaClass createdClass = wizard.getBaseClass();
            // A null base class adds no dependency; when the base class has a library, that
            // library is used and its model is not consulted.
            if (createdClass != null) {
                Library library = createdClass.getLibrary();
                Model mdl = createdClass.getModel();
                if (library != null) {
                    final PackageReference ref = new PackageReference(library);
                    // Only a reference the dependency list does not already contain is added; this
                    // list change is made directly, outside the create command executed above.
                    if (!model.getDependencies().contains(ref))
                        model.getDependencies().add(ref);
                } else if (mdl != null) {
                    final PackageReference ref = new PackageReference(mdl);
                    // The model != mdl check keeps a base class from the same model from making
                    // the model depend on itself.
                    if (model != mdl && !model.getDependencies().contains(ref))
                        model.getDependencies().add(ref);
                }
            }

            // asyncExec runs the block later on the display thread, after run returns; the final
            // window is read again at that time for its active page.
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
