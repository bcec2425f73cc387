/*
 * Action that, after the user confirms, resets the active page's perspective and then removes
 * unused action sets from it.
 */
package com.miremex.actions.window;

import com.miremex.application.MireMexWorkbenchWindowAdvisor;
import com.miremex.ui.ActionLabels;
import com.miremex.ui.DialogMessages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class ResetPerspectiveAction extends Action {

	public ResetPerspectiveAction() {
		setId("com.miremex.actions.window.ResetPerspectiveAction");
		setText(ActionLabels.resetPerspective);
		setToolTipText(ActionLabels.resetPerspectiveTooltip);
	}

	@Override
	public void run() {
		try {
			// The confirm dialog gets a null parent shell; cancelling leaves the perspective
			// untouched.
			if (MessageDialog.openConfirm(null, DialogMessages.resetPerspectiveTitle,
					DialogMessages.resetPerspectiveMessage)) {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				if (page != null) {
					page.resetPerspective();
					// removal of our actionSets
					MireMexWorkbenchWindowAdvisor.removeUnusedActionSets(page);
				}
			}
		} catch (Throwable e) {
			// Any throwable from the body, including one caused by a missing active window, is
			// printed here and not rethrown.
			e.printStackTrace();
		}
	}
}
