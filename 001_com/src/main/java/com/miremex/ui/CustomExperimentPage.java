package com.miremex.ui;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The snapshot file a new custom experiment may load its top-level agent from.
 */
public class CustomExperimentPage extends WizardPage {

	private ModelFileChooser contentPanel;

	public CustomExperimentPage() {
		super("custom experiment page");
	}

	@Override
	public void createControl(Composite parent) {
		contentPanel = new ModelFileChooser(parent, SWT.NONE, this);
		setControl(contentPanel);
		setTitle(UiStrings.customExperimentWizardTitle);
	}

	public ModelFileChooser getContentPanel() {
		return contentPanel;
	}

	/** @return the snapshot file, or null to make the agent anew */
	public String getSettings() {
		return contentPanel.getPath();
	}
}
