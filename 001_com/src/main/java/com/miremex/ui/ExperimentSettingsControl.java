package com.miremex.ui;

import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.util.ui.HumanReadableEnums;

import java.util.Collection;
import java.util.List;

import javax.lang.model.SourceVersion;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The first page of the new experiment wizard: the experiment's name and kind, the agent type it
 * runs as its top-level agent and, optionally, an experiment of the model whose model time it
 * takes.
 */
public class ExperimentSettingsControl extends Composite {

	/** The kinds of experiment the wizard makes. */
	public enum ExperimentType {
		SIMULATION, OPTIMIZATION, PARAM_VARIATION, COMPARE_RUNS, MONTE_CARLO, SENSITIVITY_ANALYSiS, CALIBRATION,
		REINFORCEMENT_LEARNING, CUSTOM
	}

	private final ExperimentWizardPage page;
	private final Text nameText;
	private final Combo typeCombo;
	private final Combo activeObjectClassCombo;
	private final Button experimentCheckbox;
	private final Combo experimentCombo;

	public ExperimentSettingsControl(Composite parent, int style, ExperimentWizardPage page) {
		super(parent, style);
		this.page = page;
		setLayout(new GridLayout(2, false));
		Model model = page.getModel();

		new Label(this, SWT.NONE).setText(Messages.ElementNamePanel_NameLabel);
		nameText = new Text(this, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		nameText.setText(model.getFreeElementName("Experiment")); //$NON-NLS-1$

		new Label(this, SWT.NONE).setText(DialogsMessages.EXPERIMENT_TITLE);
		typeCombo = new Combo(this, SWT.READ_ONLY);
		for (ExperimentType type : ExperimentType.values()) {
			typeCombo.add(HumanReadableEnums.getText(type));
		}
		typeCombo.select(0);

		new Label(this, SWT.NONE).setText(UiStrings.topLevelAgentLabel);
		activeObjectClassCombo = new Combo(this, SWT.READ_ONLY);

		experimentCheckbox = new Button(this, SWT.CHECK);
		experimentCheckbox.setText(UiStrings.copyModelTimeLabel);
		experimentCombo = new Combo(this, SWT.READ_ONLY);
		// the kinds the page looks the chosen one up among
		for (Collection<? extends OMExperiment> experiments : List.of(model.getSimulationExperiments(),
				model.getOptimizationExperiments(), model.getParamVariationExperiments())) {
			experiments.forEach(experiment -> experimentCombo.add(experiment.getName()));
		}
		experimentCombo.setEnabled(false);
		experimentCheckbox.setEnabled(experimentCombo.getItemCount() > 0);

		nameText.addModifyListener(e -> changed());
		typeCombo.addListener(SWT.Selection, e -> changed());
		activeObjectClassCombo.addListener(SWT.Selection, e -> changed());
		experimentCheckbox.addListener(SWT.Selection, e -> {
			experimentCombo.setEnabled(experimentCheckbox.getSelection());
			if (experimentCombo.getSelectionIndex() < 0) {
				experimentCombo.select(0);
			}
			changed();
		});
	}

	private void changed() {
		page.setErrorMessage(isSettingsValid() ? null : UiStrings.invalidExperimentSettings);
		if (page.getWizard() != null && page.getWizard().getContainer() != null
				&& page.getWizard().getContainer().getCurrentPage() != null) {
			page.getWizard().getContainer().updateButtons();
		}
	}

	/**
	 * @return true if the name is a Java name no element of the model has and a top-level agent
	 *         type is chosen
	 */
	public boolean isSettingsValid() {
		String name = nameText.getText();
		return SourceVersion.isIdentifier(name) && page.getModel().getFreeElementName(name).equals(name)
				&& !activeObjectClassCombo.getText().isEmpty();
	}

	public ExperimentType getExperimentType() {
		int index = typeCombo.getSelectionIndex();
		return index < 0 ? null : ExperimentType.values()[index];
	}

	public Text getNameText() {
		return nameText;
	}

	/** The same field as {@link #getNameText()}. */
	public Text getNameField() {
		return nameText;
	}

	public Combo getActiveObjectClassCombo() {
		return activeObjectClassCombo;
	}

	public Button getExperimentCheckbox() {
		return experimentCheckbox;
	}

	public Combo getExperimentCombo() {
		return experimentCombo;
	}
}
