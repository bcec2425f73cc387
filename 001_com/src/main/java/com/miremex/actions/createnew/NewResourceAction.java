/*
 * Adds a resource file to the model of the selected tree node. After the selection and model
 * checks, it asks for a file through an SWT open dialog and executes a NewResourceCommand with the
 * chosen path.
 */
package com.miremex.actions.createnew;

import com.miremex.actions.ActionUtilities;
import com.miremex.objectmodel.commands.resources.NewResourceCommand;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.ui.ActionStrings;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class NewResourceAction extends AbstractNewAction {

	public NewResourceAction() {
		super();
		setText(ActionStrings.newResource);
		setImageDescriptor(im.findImage("icons/obj16/folder_ob.gif"));
	}

	@Override
	public void run() {
		ActionUtilities.applyChanges();
		if (this.selection == null) {
			return;
		}
		Object obj = selection.getFirstElement();
		if (obj == null || !(obj instanceof ITreeNode)) {
			return;
		}

		Model model = extractModel(obj);
		if (model == null) {
			return;
		}

		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// Unlike the wizard-based actions, which assert, this action returns quietly when the
		// window or the shell is missing.
		if (window == null) {
			return;
		}
		Shell shell = window.getShell();
		if (shell == null) {
			return;
		}

		// SWT returns null when the dialog is cancelled; otherwise it returns the full path of the
		// chosen file, which is turned into a Path below.
		String newName = new FileDialog(shell, SWT.OPEN).open();
		if (newName == null) {
			return;
		}

		Path path = Paths.get(newName);
		MiremexWorkspace.getCommandStack().execute(new NewResourceCommand(model, path));
	}
}
