/*
 * Wraps an ExperimentSettingsPanel built in createControl; the page is complete only once that
 * panel exists and reports itself complete, and getSettings hands its items to the wizard.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The outputs a new sensitivity analysis collects after each run, against the varied parameter.
 */
public class OptimizationOptionsPage extends WizardPage {

	private ExperimentSettingsPanel panel;

	public OptimizationOptionsPage() {
		super("optimization options page");
	}

	@Override
	public void createControl(Composite parent) {
		panel = new ExperimentSettingsPanel(parent, SWT.NONE, this);
		setControl(panel);
		setTitle(UiStrings.sensitivityAnalysisWizardTitle);
	}

	@Override
	public boolean isPageComplete() {
		// Before createControl runs, panel is null, so the page counts as incomplete instead of
		// failing.
		return panel != null && panel.isComplete();
	}

	public ExperimentItem[] getSettings() {
		return panel.getItems();
	}
}
