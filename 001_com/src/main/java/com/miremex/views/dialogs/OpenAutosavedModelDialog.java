package com.miremex.views.dialogs;

import java.text.DateFormat;
import java.util.Date;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks which copy of a model to open when an autosaved copy is found beside it: the autosaved
 * copy (action 0; the model file may be kept as the original) or the model file (action 1).
 * OK opens (0); Cancel skips the model.
 */
public class OpenAutosavedModelDialog extends Dialog {

	private final String modelName;
	private final long fileModified;
	private final long autosaveModified;
	private int action = 0;
	private boolean keepOriginal;

	public OpenAutosavedModelDialog(Shell shell, String modelName, long fileModified, long autosaveModified) {
		super(shell);
		this.modelName = modelName;
		this.fileModified = fileModified;
		this.autosaveModified = autosaveModified;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("MireMex");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		DateFormat format = DateFormat.getDateTimeInstance();
		new Label(area, SWT.WRAP).setText("An autosaved copy of the model " + modelName + " was found.");
		final Button openAutosaved = new Button(area, SWT.RADIO);
		openAutosaved.setText("Open the autosaved copy (" + format.format(new Date(autosaveModified)) + ")");
		openAutosaved.setSelection(true);
		final Button openFile = new Button(area, SWT.RADIO);
		openFile.setText("Open the model file (" + format.format(new Date(fileModified)) + ") and delete the autosaved copy");
		final Button keep = new Button(area, SWT.CHECK);
		keep.setText("Keep the model file as " + modelName + ".original.alp");
		GridData indent = new GridData();
		indent.horizontalIndent = 20;
		keep.setLayoutData(indent);
		openAutosaved.addListener(SWT.Selection, e -> {
			action = openAutosaved.getSelection() ? 0 : 1;
			keep.setEnabled(action == 0);
		});
		keep.addListener(SWT.Selection, e -> keepOriginal = keep.getSelection());
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	public int getAction() {
		return action;
	}

	/**
	 * @return whether the model file is kept as the original when the autosaved copy is opened
	 */
	public boolean isKeepOriginal() {
		return action == 0 && keepOriginal;
	}
}
