/*
 * Collects the run count and, for each editable parameter of an agent type set from outside, an
 * optional expression; the wizard reads them through getRunCount and getSettings. The panel is
 * only built in createControl, so those getters need it to have run first. Calling
 * setActiveObjectClass rebuilds the parameter rows.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The number of runs of a new Monte Carlo experiment and the random expressions its parameters take in each run.
 */
public class MonteCarloPage extends WizardPage {

	private ContentPanel contentPanel;

	public MonteCarloPage() {
		super("monte carlo page");
	}

	@Override
	public void createControl(Composite parent) {
		contentPanel = new ContentPanel(parent);
		setControl(contentPanel);
		setTitle(UiStrings.monteCarloWizardTitle);
	}

	public ContentPanel getContentPanel() {
		return contentPanel;
	}

	/** @return the number of runs; 0 if none is given */
	public int getRunCount() {
		// Text that is not an integer, such as "abc", "" or "12.5", gives 0, and a negative such
		// as "-3" is raised to 0 by Math.max, so the result is never below 0.
		try {
			return Math.max(0, Integer.parseInt(contentPanel.runCountText.getText().trim()));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** @return the parameters given an expression, with it */
	public Map<Parameter, String> getSettings() {
		// LinkedHashMap keeps the rows' order, which is the order of
		// ParameterGridUtils.getEditableParameters; a field holding only spaces leaves its
		// parameter out.
		Map<Parameter, String> expressions = new LinkedHashMap<>();
		contentPanel.expressionTexts.forEach((parameter, text) -> {
			if (!text.getText().isBlank()) {
				expressions.put(parameter, text.getText().trim());
			}
		});
		return expressions;
	}

	@Override
	public boolean canFlipToNextPage() {
		// Next stays disabled while the run count is 0, which includes an empty field, a
		// non-number or a value not above zero.
		return getRunCount() > 0;
	}

	/** The run count and one expression field per parameter of the chosen agent type. */
	public static class ContentPanel extends Composite {

		private final Text runCountText;
		/**
		 * Each text sits in its own row composite, so disposing a text's parent removes the whole
		 * row.
		 */
		private final Map<Parameter, Text> expressionTexts = new LinkedHashMap<>();
		private ActiveObjectClass activeObjectClass;

		ContentPanel(Composite parent) {
			super(parent, SWT.NONE);
			setLayout(new GridLayout(2, false));
			new Label(this, SWT.NONE).setText(UiStrings.runCountLabel);
			runCountText = new Text(this, SWT.BORDER);
			runCountText.setText("100");
		}

		public void setActiveObjectClass(ActiveObjectClass activeObjectClass) {
			// The same agent type, by reference, keeps the existing rows and what was typed in
			// them; any other value rebuilds them.
			if (activeObjectClass == this.activeObjectClass) {
				return;
			}
			this.activeObjectClass = activeObjectClass;
			// Disposing the row removes its label and text together; clearing the map afterwards
			// keeps getSettings from reading disposed widgets.
			expressionTexts.values().forEach(text -> text.getParent().dispose());
			expressionTexts.clear();
			for (Parameter parameter : ParameterGridUtils.getEditableParameters(activeObjectClass)) {
				Composite row = new Composite(this, SWT.NONE);
				// Each row spans both columns of the panel's grid, so it sits below the run count
				// line.
				row.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
				row.setLayout(new GridLayout(2, true));
				new Label(row, SWT.NONE).setText(parameter.getName());
				Text text = new Text(row, SWT.BORDER);
				text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				expressionTexts.put(parameter, text);
			}
			// Lays out the changed descendants too, so the new rows get their sizes.
			layout(true, true);
		}
	}
}
