/*
 * Creates an options list in the model of the first selected tree node. After the same selection
 * and model checks as the other create actions, it applies a model limit for options lists. It
 * then runs the ModelSelector wizard, seeded with a free default name and, when an options list
 * itself is selected, with that list. On confirmation it executes a create command and selects the
 * new list in the model tree.
 */
package com.miremex.actions.createnew;

import com.miremex.actions.ActionUtilities;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.options.OptionsList;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.DatabaseStrings;
import com.miremex.ui.LimitationChecks;
import com.miremex.ui.ModelSelector;
import com.miremex.views.modeltree.ModelTreeView;
import com.miremex.views.modeltree.commands.CommandUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class NewOptionsListAction extends AbstractNewAction {

	public NewOptionsListAction() {
		super();
		setText(ActionStrings.newOptionsList);
		setImageDescriptor(im.findImage("icons/etool16/NewOptionsList_wiz.gif"));
	}

	@Override
	public void run() {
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
		OptionsList currentList = null;
		// A selected OptionsList is handed to the wizard as the current list; any other tree node
		// leaves it null.
		if (obj instanceof OptionsList) {
			currentList = (OptionsList) obj;
		}
		// The limit is checked with the OptionsList class and a count of 1. A false result ends
		// the action before any dialog opens.
		boolean t = LimitationChecks.checkModelLimit(model, OptionsList.class, 1);
		if (!t) {
			return;
		}

		ModelSelector w = new ModelSelector(model, currentList);
		// The name starts from DatabaseStrings.defaultOptionsListName and is made free within the
		// model.
		String newName = model.getFreeElementName(DatabaseStrings.defaultOptionsListName);
		w.setElementName(newName);

		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		assert (window != null);
		Shell shell = window.getShell();
		assert (shell != null);
		WizardDialog wd = new WizardDialog(shell, w);
		if (wd.open() == Dialog.OK) {
			// The list is read from the wizard only after OK, and is then created through the
			// command stack.
			OptionsList source = w.getOptionsList();
			ICommand cmd = PropertyChangeCommandFactory.createCreateCommand(model, source);
			MiremexWorkspace.getCommandStack().execute(cmd);
			ModelTreeView t2 = CommandUtil.getTreeView();
			t2.setSelection(new StructuredSelection(source));
		}
	}

}
