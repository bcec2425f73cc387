package com.miremex.ui;

import com.miremex.actions.file.OpenLibraryAction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks for the library files (jar) to open and loads the chosen ones into the workspace.
 */
public class OpenLibraryDialog {

	private final Shell shell;

	public OpenLibraryDialog(Shell shell) {
		this.shell = shell;
	}

	/**
	 * @return {@link Window#OK} when files were chosen and loaded, {@link Window#CANCEL} otherwise
	 */
	public int open() {
		FileDialog dialog = new FileDialog(shell, SWT.OPEN | SWT.MULTI);
		dialog.setText(ActionStrings.openLibraryTitle);
		dialog.setFilterExtensions(new String[] { "*.jar" }); //$NON-NLS-1$
		if (dialog.open() == null) {
			return Window.CANCEL;
		}
		List<String> files = new ArrayList<>();
		for (String name : dialog.getFileNames()) {
			files.add(dialog.getFilterPath() + File.separator + name);
		}
		OpenLibraryAction.loadLibraries(files);
		return Window.OK;
	}
}
