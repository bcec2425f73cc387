/*
 * Asks the user to confirm saving a model, showing the information icon, a message built from the
 * model name and a shortened product version, and a checkbox. The checkbox starts from the boolean
 * preference "MireMex.DoNotShowReplaceOldALPDialog". Pressing OK writes the checkbox state back
 * and saves the plugin preferences before the dialog closes; Cancel leaves the preference
 * untouched. isActive reports the preference as it was read when the dialog was constructed.
 */
package com.miremex.actions.file;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.preferences.MireMexPreferencesPlugin;
import com.miremex.ui.DialogsMessages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Confirmation dialog with an OK/Cancel pair and a checkbox whose state is written to the
 * "MireMex.DoNotShowReplaceOldALPDialog" preference when OK is pressed.
 */
public class ALPSaveAlertDialog extends Dialog {

	private Button doNotShowCheckbox;
	/**
	 * Inverse of the stored preference, read once in the constructor; a value later written by
	 * okPressed does not change it.
	 */
	private boolean doNotShowAgain;
	private String fileName;

	public ALPSaveAlertDialog(String modelName) {
		// The parent is the active shell of the current display, so the dialog must be constructed
		// on the UI thread, where Display.getCurrent is not null.
		super(Display.getCurrent().getActiveShell());
		doNotShowAgain = !MireMexPreferences.getPreferenceStore().getBoolean("MireMex.DoNotShowReplaceOldALPDialog");
		fileName = modelName;
	}

	/**
	 * True when the preference was false at construction time.
	 */
	public boolean isActive() {
		return doNotShowAgain;
	}
	
	/**
	 * A label that grabs spare width is added before the buttons, and the column count is raised
	 * by one to hold it, so the two buttons are pushed to the right; unequal columns let the
	 * filler take all the extra space.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		parent.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
		Label filler = new Label(parent, SWT.NONE);
		filler.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
		GridLayout layout = (GridLayout) parent.getLayout();
		layout.numColumns++;
		layout.makeColumnsEqualWidth = false;
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		Button cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
		// Keyboard focus starts on Cancel rather than OK.
		cancelButton.setFocus();
	}
	
	@Override
	protected void okPressed() {
		MireMexPreferencesPlugin prefs = MireMexPreferencesPlugin.getDefault();
		// The checkbox field is set only in createDialogArea, which JFace runs when the dialog
		// opens, so OK can only be pressed after it exists.
		MireMexPreferences.getPreferenceStore().setValue("MireMex.DoNotShowReplaceOldALPDialog", doNotShowCheckbox.getSelection());
		// Saves the plugin preferences so the value just set is kept.
		prefs.savePluginPreferences();
		super.okPressed();
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		String productName = "MireMex";
		shell.setText(productName);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		((GridLayout) composite.getLayout()).numColumns = 2;

		GridData leftBorderLayoutData = new GridData(SWT.FILL, SWT.FILL, false, false);
		Label imageLabel = new Label(composite, SWT.NONE);
		// The system image belongs to the display and is not disposed by this dialog.
		Image image = Display.getCurrent().getSystemImage(SWT.ICON_INFORMATION);
		// Twice the icon width leaves a margin on both sides; spanning two rows places the icon
		// beside both the message and the checkbox.
		leftBorderLayoutData.widthHint = image.getBounds().width * 2;
		leftBorderLayoutData.verticalSpan = 2;
		imageLabel.setLayoutData(leftBorderLayoutData);
		imageLabel.setAlignment(SWT.CENTER);
		imageLabel.setImage(image);
		
		GridData messageLabelLayoutData = new GridData();
		Label messageLabel = new Label(composite, SWT.NONE);
		String version = MireMexUIPlugin.getMireMexVersion();
		// Drops the last dot-separated segment, e.g. "8.7.2" becomes "8.7"; a version with no dot
		// gives -1 and substring(0, -1) throws StringIndexOutOfBoundsException.
		int lastDotIndex = version.lastIndexOf(".");
		version = version.substring(0, lastDotIndex);
		// The message format gets the model name first, then the shortened version.
		messageLabel.setText(String.format(DialogsMessages.alpSaveAlertMessage, fileName, version));
		messageLabel.setLayoutData(messageLabelLayoutData);

		GridData selectionButtonLayoutData = new GridData();
		doNotShowCheckbox = new Button(composite, SWT.CHECK);
		doNotShowCheckbox.setText(DialogsMessages.alpSaveAlertDoNotShow);
		doNotShowCheckbox.setLayoutData(selectionButtonLayoutData);
		// The checkbox starts checked when the preference is already true.
		doNotShowCheckbox.setSelection(MireMexPreferences.getPreferenceStore().getBoolean("MireMex.DoNotShowReplaceOldALPDialog"));
		return parent;
	}

}
