/*
 * Action that closes every open model that is not in the current selection, after offering to save
 * the dirty ones. It is enabled only when the selection holds at least one model and fewer models
 * than are open; this is checked on construction and on each selection change. After closing it
 * disables itself until the next selection change.
 */
package com.miremex.actions.file;

import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.ui.ActionStrings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

public class CloseOthersAction extends AbstractSelectionListenerAction {

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selected) {
		super.selectionChanged(part, selected);		
		setEnabled(hasOtherModels());
	}

	private boolean hasOtherModels() {
		boolean hasOtherModels = false;
		List<Model> selectedModels = ActionUtilities.getSelectedModels(super.actualSelecton);
		// Compares sizes only, e.g. 2 of 3 open models selected enables the action, all 3 selected
		// disables it.
		if ((selectedModels.size() > 0) && (selectedModels.size() != MiremexWorkspace.getWorkspace().getModels().size())) {
			hasOtherModels = true;
		}
		return hasOtherModels;
	}

	public CloseOthersAction(IWorkbenchWindow window) {
		super(window);
		setId("com.miremex.actions.file.CloseOthersAction");
		setText(ActionStrings.closeOthers);
		setToolTipText(ActionStrings.closeOthersToolTip);
		setEnabled(hasOtherModels());
	}

	@Override
	public void run() {
		ActionUtilities.applyChanges();
		// Ask to save other models
		List<Model> selectedModels = ActionUtilities.getSelectedModels(super.actualSelecton);
		Collection<Model> otherModels = new ArrayList<>();
		// Built from the workspace list, so selected items that are not open models have no
		// effect.
		for (Model model : MiremexWorkspace.getWorkspace().getModels()) {
			if (!selectedModels.contains(model)) {
				otherModels.add(model);
			}
		}
		int code = CloseAction.saveDirtyModels(otherModels);
		
		// Cancel, Escape or a failed save leaves the other models open.
		if(code == CloseAction.DIALOG_CANCEL || code == CloseAction.DIALOG_ESC) {
			return;
		}
		CloseAction.closeModels(otherModels);

		// After closing, only the selected models should remain, so there are no others until the
		// selection changes.
		setEnabled(false);
	}	
}
