package com.miremex.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * The first page of the agent creation wizard: what is made, the agent type alone, a population of
 * it or a single agent of it.
 */
public class AgentWizardStartPage extends ContextWizardPage<AgentCreationModel> {

	public AgentWizardStartPage(AgentCreationModel model) {
		super(model, ""); //$NON-NLS-1$
		setTitle(UiStrings.agentWizardStartPageTitle);
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		String[] texts = { UiStrings.agentTypeOnlyOption, UiStrings.populationOption, UiStrings.singleAgentOption };
		for (ModelType mode : ModelType.values()) {
			Button button = new Button(composite, SWT.RADIO);
			button.setText(texts[mode.ordinal()]);
			button.setSelection(getContext().creationMode.getValue() == mode);
			button.addListener(SWT.Selection, e -> {
				if (button.getSelection()) {
					getContext().creationMode.setValue(mode);
				}
			});
		}
		setControl(composite);
	}
}
