package com.miremex.ui;

import org.eclipse.swt.widgets.Composite;

/**
 * The space the agents live in: the environment of the agent type they are put in
 * ({@link EnvironmentSettingsPanel}); its settings go into the model's option pairs.
 */
public class ModelWizardPage2 extends ContextWizardPage<AgentCreationModel> {

	private EnvironmentSettingsPanel panel;

	public ModelWizardPage2(AgentCreationModel model) {
		super(model, ""); //$NON-NLS-1$
		setTitle(UiStrings.environmentPageTitle);
	}

	public AgentCreationModel getCreationModel() {
		return getContext();
	}

	@Override
	public void createControl(Composite parent) {
		panel = new EnvironmentSettingsPanel(parent, this);
		setControl(panel);
	}

	@Override
	public boolean isPageComplete() {
		return (panel == null || panel.hasNoValidationErrors()) && super.isPageComplete();
	}

	@Override
	public void saveContent() {
		getContext().optionPairs.setValue(panel.getSettings());
	}
}
