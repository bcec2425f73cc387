package com.miremex.ui;

import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * The folder new models go to and the dialog choosing another.
 */
public final class LocationDialogs {

	private LocationDialogs() {
	}

	/** @return the folder set in the preferences, else the default models folder */
	public static String getDefaultLocation() {
		return LayoutUtils.getDefaultDirectory();
	}

	/** @return the folder the user chose, starting at the given one; null if cancelled */
	public static String chooseDirectory(String currentDir, Shell shell) {
		DirectoryDialog dialog = new DirectoryDialog(shell);
		dialog.setFilterPath(currentDir);
		return dialog.open();
	}
}
