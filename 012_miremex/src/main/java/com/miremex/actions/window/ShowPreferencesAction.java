/*
 * Action that opens a PreferencesDialog parented to the shell of the active workbench window.
 */
package com.miremex.actions.window;

import com.miremex.ui.ActionLabels;
import com.miremex.ui.PreferencesDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ShowPreferencesAction extends Action {

	public ShowPreferencesAction() {
		setId("com.miremex.actions.window.ShowPreferencesAction");
		setText(ActionLabels.preferences);
		setToolTipText(ActionLabels.preferencesTooltip);
	}

	@Override
	public void run() {
		IWorkbenchWindow activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// These asserts run only with JVM assertions enabled; otherwise a null window fails at
		// getShell and a null shell reaches the dialog.
		assert activePage != null;
		Shell shell = activePage.getShell();
		assert shell != null;
		PreferencesDialog dialog = new PreferencesDialog(shell);
		dialog.open();
	}
}
