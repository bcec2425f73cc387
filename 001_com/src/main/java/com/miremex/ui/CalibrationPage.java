/*
 * Collects the settings of a new calibration experiment. ContentPanel builds one row per editable
 * parameter of the agent type passed to setActiveObjectClass, with a check box and min and max
 * text fields, plus one field for the deviation expression. getParameters turns each checked row
 * into a continuous optimization parameter whose bounds are code values, and getSettings returns
 * the trimmed deviation text. Toggling a check box or editing the deviation field recomputes
 * completeness, which needs at least one checked parameter and a non-blank deviation.
 * createControl must run first, because the getters read the panel it makes.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationExperimentParamValue;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationParamTypeEnum;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The parameters a new calibration experiment seeks, each between its bounds, and the deviation of the model's
 * output from the data it minimizes.
 */
public class CalibrationPage extends WizardPage {

	private ContentPanel contentPanel;

	public CalibrationPage() {
		super("calibration page");
	}

	@Override
	public void createControl(Composite parent) {
		contentPanel = new ContentPanel(parent, this);
		setControl(contentPanel);
		setTitle(UiStrings.calibrationWizardTitle);
	}

	public ContentPanel getContentPanel() {
		return contentPanel;
	}

	/** @return the checked parameters with their bounds, as the optimizer varies them */
	public Map<Parameter, OptimizationExperimentParamValue> getParameters() {
		Map<Parameter, OptimizationExperimentParamValue> values = new LinkedHashMap<>();
		// Each row array holds the check box, then the min field, then the max field. A row whose
		// check box is unchecked is skipped even when its bounds are filled in.
		contentPanel.rows.forEach((parameter, row) -> {
			if (((Button) row[0]).getSelection()) {
				OptimizationExperimentParamValue value = new OptimizationExperimentParamValue();
				value.setType(OptimizationParamTypeEnum.CONTINUOUS);
				// Bounds are not parsed as numbers here. Trimmed texts " 0 " and "10" become the
				// code values "0" and "10".
				value.setMin(new CodeValue(((Text) row[1]).getText().trim()));
				value.setMax(new CodeValue(((Text) row[2]).getText().trim()));
				values.put(parameter, value);
			}
		});
		return values;
	}

	/** @return the deviation expression */
	public String getSettings() {
		return contentPanel.deviationText.getText().trim();
	}

	@Override
	public boolean isPageComplete() {
		// The null check must come first. Both getters dereference the panel, so this can be asked
		// before createControl has run.
		return contentPanel != null && !getParameters().isEmpty() && !getSettings().isEmpty();
	}

	/** One row per parameter of the chosen agent type (check, min, max) and the deviation field. */
	public static class ContentPanel extends Composite {

		private final CalibrationPage page;
		/**
		 * Insertion order keeps parameters in the order the panel lists them, and that same order
		 * reaches getParameters.
		 */
		private final Map<Parameter, Object[]> rows = new LinkedHashMap<>();
		private final Composite table;
		private final Text deviationText;
		private ActiveObjectClass activeObjectClass;

		ContentPanel(Composite parent, CalibrationPage page) {
			super(parent, SWT.NONE);
			this.page = page;
			setLayout(new GridLayout(1, false));
			table = new Composite(this, SWT.NONE);
			table.setLayout(new GridLayout(3, false));
			new Label(this, SWT.NONE).setText(UiStrings.deviationLabel);
			deviationText = new Text(this, SWT.BORDER);
			deviationText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			// The completeness flag is only pushed to the wizard on these events, not when row
			// bound fields change.
			deviationText.addModifyListener(e -> page.setPageComplete(page.isPageComplete()));
		}

		public void setActiveObjectClass(ActiveObjectClass activeObjectClass) {
			// Passing the same agent type again keeps the rows and whatever the user entered in
			// them.
			if (activeObjectClass == this.activeObjectClass) {
				return;
			}
			this.activeObjectClass = activeObjectClass;
			// The old widgets are disposed before the rows map is cleared, so no stale controls
			// stay in the three-column grid.
			for (Control control : table.getChildren()) {
				control.dispose();
			}
			rows.clear();
			for (Parameter parameter : ParameterGridUtils.getEditableParameters(activeObjectClass)) {
				Button check = new Button(table, SWT.CHECK);
				check.setText(parameter.getName());
				check.addListener(SWT.Selection, e -> page.setPageComplete(page.isPageComplete()));
				// Adding the three controls in sequence fills exactly one line of the three-column
				// grid per parameter.
				rows.put(parameter, new Object[] { check, new Text(table, SWT.BORDER), new Text(table, SWT.BORDER) });
			}
			// Laying out again is needed for the newly created children to show.
			layout(true, true);
		}
	}
}
