/*
 * Menu action that shows the workbench console view in the active page and records, in a static
 * flag shared by every instance, that the user asked for it.
 */
package com.miremex.actions.view;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.util.ErrorHandlingUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IConsoleConstants;

/**
 * Shows the console. Once the user opened it, it stays open when a run ends.
 */
public class ShowConsoleAction extends Action {

	public static boolean openedByUser;

	public ShowConsoleAction() {
		setId("com.miremex.actions.view.ShowConsoleAction");
		setText("Console");
	}

	@Override
	public void run() {
		openedByUser = true;
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(IConsoleConstants.ID_CONSOLE_VIEW);
		} catch (PartInitException e) {
			// A console view that can't be created is only logged, so the action itself never
			// throws.
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
	}
}
