package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.variables.Parameter;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The parameters of the top-level agent a new compare runs experiment lets the user set before each run.
 */
public class CompareRunsPage extends WizardPage {

	private ParameterSelectionComposite contentPanel;

	public CompareRunsPage() {
		super("compare runs page");
	}

	@Override
	public void createControl(Composite parent) {
		contentPanel = new ParameterSelectionComposite(parent, SWT.NONE, this);
		setControl(contentPanel);
		setTitle(UiStrings.compareRunsWizardTitle);
	}

	public ParameterSelectionComposite getContentPanel() {
		return contentPanel;
	}

	public Parameter[] getParameters() {
		return contentPanel.getSelectedParameters();
	}
}
