/*
 * Action that closes every model open in the workspace, first offering to save the dirty ones
 * through CloseAction.saveDirtyModels. It stops if the user cancels, dismisses the question, or a
 * save fails. Enablement follows the number of open models through modelsCountActionEnablement.
 */
package com.miremex.actions.file;

import com.miremex.actions.AbstractSimpleAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.ui.ActionStrings;

import java.util.Collection;

import org.eclipse.ui.IWorkbenchWindow;

public class CloseAllAction extends AbstractSimpleAction {

	/**
	 * This constructor skips setUpAction, so id, text, tooltip and enablement are left unset.
	 */
	public CloseAllAction() {
	}
	
	public CloseAllAction(IWorkbenchWindow window) {
		super(window);
		setUpAction();
	}

	private void setUpAction() {
		setId("com.miremex.actions.file.CloseAllAction");
		setText(ActionStrings.closeAll);
		setToolTipText(ActionStrings.closeAllToolTip);
		modelsCountActionEnablement();
	}

	@Override
	public void run() {
		ActionUtilities.applyChanges();
		Collection<Model> models = MiremexWorkspace.getWorkspace().getModels();
		// Ask to save the models
		int code = CloseAction.saveDirtyModels(models);
		
		// Cancel, Escape or a failed save leaves every model open.
		if(code == CloseAction.DIALOG_CANCEL || code == CloseAction.DIALOG_ESC) {
			return;
		}
		CloseAction.closeModels(models);
	}
}
