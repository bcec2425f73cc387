/*
 * Help-system live action that opens a bundled example model. The help page supplies
 * "pluginId;folder;exampleName" through setInitializationString, which must run before run. run
 * then moves to the UI thread, restores and activates the workbench window, and either refuses
 * professional examples for two edition codes or passes the three values to
 * OpenExampleAction.openExample.
 */
package com.miremex.actions.help;

import com.miremex.actions.OpenExampleAction;
import com.miremex.ui.DialogsMessages;
import com.miremex.ui.LicenseManager;

import org.eclipse.help.ILiveHelpAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class OpenSampleModelFromHelpAction implements ILiveHelpAction {
	
	private static final String PRO_PLUGIN_ID = "com.miremex.examples.pro"; //$NON-NLS-1$

	private String pluginId;
	private String folder;
	private String exampleName;

	@Override
	public void setInitializationString(String initString) {
		if (initString == null) {
			throw new IllegalArgumentException("Plug-in ID and example name are not specified"); //$NON-NLS-1$
		}
		// Example: "com.miremex.examples;Basics;Shop" yields the plug-in id, folder and example
		// name. String.split drops trailing empty parts, so "a;b;" gives two and is rejected.
		String[] split = initString.split(";"); //$NON-NLS-1$
		if (split.length != 3) {
			throw new IllegalArgumentException("There must be tree arguments separated by \";\" : Plugin_ID;folder;exampleName"); //$NON-NLS-1$
		}
		pluginId = split[0];
		folder = split[1];
		exampleName = split[2];
	}

	public void run() {
		// syncExec runs the body on the UI thread, as the shell and dialog calls require, and
		// waits for it to finish.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				// With no active window nothing is opened.
				if (window != null) {
					Shell shell = window.getShell();
					shell.setMinimized(false);
					shell.forceActive();					
				
					// the professional examples are not available in these editions
					if (pluginId.equals("com.miremex.examples.pro") && //$NON-NLS-1$
						(LicenseManager.getEdition() == 307 || LicenseManager.getEdition() == 1232)) {
						MessageDialog.openInformation(shell, DialogsMessages.ERROR_TITLE, DialogsMessages.PRO_EXAMPLE_NOT_AVAILABLE);
						return;
					}

					OpenExampleAction.openExample(pluginId, folder, exampleName);
				}
			}
		});
	}

}
