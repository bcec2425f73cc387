package com.miremex.ui;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The model time each run of a new compare runs experiment stops at; empty leaves the experiment's own.
 */
public class CompareRunsOptionsPage extends WizardPage {

	private Text stopTimeText;

	public CompareRunsOptionsPage() {
		super("compare runs options page");
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		new Label(composite, SWT.NONE).setText(UiStrings.stopTimeLabel);
		stopTimeText = new Text(composite, SWT.BORDER);
		stopTimeText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		stopTimeText.addModifyListener(e -> setPageComplete(isPageComplete()));
		setControl(composite);
		setTitle(UiStrings.compareRunsWizardTitle);
	}

	@Override
	public boolean isPageComplete() {
		return stopTimeText == null || stopTimeText.getText().isBlank() || getSettings() != null;
	}

	/** @return the stop time, or null if none (or no number) is given */
	public Double getSettings() {
		try {
			double time = Double.parseDouble(stopTimeText.getText().trim());
			return time >= 0 ? time : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
