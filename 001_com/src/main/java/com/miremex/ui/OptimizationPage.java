package com.miremex.ui;

import com.miremex.objectmodel.elements.experiment.paramvariation.FreeformParamValue;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The parameter a new sensitivity analysis varies and its values: a range, or an expression evaluated in each of
 * a number of runs.
 */
public class OptimizationPage extends WizardPage {

	private ParameterValueEditor contentPanel;

	public OptimizationPage() {
		super("optimization page");
	}

	@Override
	public void createControl(Composite parent) {
		contentPanel = new ParameterValueEditor(parent, SWT.NONE, this);
		setControl(contentPanel);
		setTitle(UiStrings.sensitivityAnalysisWizardTitle);
	}

	public ParameterValueEditor getContentPanel() {
		return contentPanel;
	}

	public Parameter getParameters() {
		return contentPanel.getSelectedParameter();
	}

	public FreeformParamValue getSettings() {
		return contentPanel.getSelectedValue();
	}

	/** @return the number of runs of an expression; null if none (or no number) is given */
	public Integer getRunCount() {
		try {
			return contentPanel.getCount();
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
