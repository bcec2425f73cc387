package com.miremex.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

/**
 * The dialog in which the licence wizard runs (activation, licence type, key file or server).
 */
public class LicenseOptionsDialog extends WizardDialog {

	public LicenseOptionsDialog(Shell parentShell, IWizard wizard) {
		super(parentShell, wizard);
	}

	/**
	 * Enables or disables one of the dialog's buttons, by its id; an id without a button is
	 * ignored.
	 */
	public void setButtonEnabled(int buttonId, boolean enabled) {
		Button button = getButton(buttonId);
		if (button != null) {
			button.setEnabled(enabled);
		}
	}

	/** Enables or disables going back and cancelling: once a licence is installed, only Finish is left. */
	public void setOptionsEnabled(boolean enabled) {
		setButtonEnabled(IDialogConstants.BACK_ID, enabled);
		setButtonEnabled(IDialogConstants.CANCEL_ID, enabled);
	}
}
