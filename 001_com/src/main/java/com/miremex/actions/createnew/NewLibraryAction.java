/*
 * Creates a library in the model that owns the first selected tree node. It proposes a free name,
 * shows the library wizard and, on confirmation, runs a create command through the workspace
 * command stack, opens the new library in an editor and selects it in the model tree. A missing
 * selection, a first element that is not a tree node, or a node without a model ends the action
 * silently.
 */
package com.miremex.actions.createnew;

import com.miremex.actions.ActionUtilities;
import com.miremex.internal.util.WorkbenchEditorOpener;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.LibraryWizard;
import com.miremex.views.modeltree.ModelTreeView;
import com.miremex.views.modeltree.commands.CommandUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class NewLibraryAction extends AbstractNewAction {

	public NewLibraryAction() {
		super();
		setText(ActionStrings.newLibrary);
		setImageDescriptor(im.findImage("icons/etool16/NewLibrary_wiz.gif"));
	}

	@Override
	public void run() {
		// This runs before every early return, so pending edits are applied even when no library
		// ends up being created.
		ActionUtilities.applyChanges();
		if (this.selection == null) {
			return;
		}
		assert (this.selection instanceof IStructuredSelection);
		IStructuredSelection ssel = this.selection;
		Object obj = ssel.getFirstElement();
		if (obj == null || !(obj instanceof ITreeNode)) {
			return;
		}
		Model model = extractModel(obj);
		if (model == null) {
			return;
		}

		LibraryWizard w = new LibraryWizard(model);
		// The model turns "MyLibrary" into a name no other element of that model uses, and the
		// wizard opens with that name already filled in.
		String newName = model.getFreeElementName("MyLibrary");
		w.setLibraryName(newName);
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		assert (window != null);
		Shell shell = window.getShell();
		assert (shell != null);
		WizardDialog wd = new WizardDialog(shell, w);
		// Only OK leads on; cancelling skips the command, the editor and the selection steps.
		if (wd.open() == Dialog.OK) {
			Library library = w.getLibrary();
			// Creation goes through the command stack's execute, the same path the other create
			// actions in this package use.
			ICommand cmd = PropertyChangeCommandFactory.createCreateCommand(model, library);
			MiremexWorkspace.getCommandStack().execute(cmd);
			WorkbenchEditorOpener.openLibrary(library);
			ModelTreeView t = CommandUtil.getTreeView();
			// The tree selection is set only after the command has executed and the editor has
			// been opened.
			t.setSelection(new StructuredSelection(library));
		}
	}

}
