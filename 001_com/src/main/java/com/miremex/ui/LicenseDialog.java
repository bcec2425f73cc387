/*
 * Shows the licence agreement from a bundle file in a resizable dialog with a read-only, wrapping
 * text area and a single OK button. The text is loaded when the dialog area is built and kept in a
 * field for later builds of the same instance.
 */
package com.miremex.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Shows the licence agreement, read from the bundle.
 */
public class LicenseDialog extends Dialog implements BundleLineReader {

	public static final String AGREEMENT_PATH = "resources/license.txt";

	private String agreement;

	public LicenseDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	public void load() {
		if (agreement == null) {
			// The null check makes later calls do nothing; lines are joined with \n whatever line
			// endings the file had.
			agreement = String.join("\n", readBundleLines(AGREEMENT_PATH));
		}
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(UiStrings.licenseButton == null ? "" : UiStrings.licenseButton);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		load();
		Text text = new Text(area, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		text.setText(agreement);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The hints ask for a text area about 600 by 400 pixels at first; SWT.RESIZE lets the user
		// enlarge it.
		data.widthHint = 600;
		data.heightHint = 400;
		text.setLayoutData(data);
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only an OK button is created, as the default button.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}
}
