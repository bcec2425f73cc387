package com.miremex.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Whether the agents are of a new agent type or of one the model has: the agents of a type the
 * model has may come without a database table.
 */
public class RLExportPanel extends Composite {

	private final ExportTargetPage page;
	private final Button newType;
	private final Button existingType;

	public RLExportPanel(Composite parent, ExportTargetPage page) {
		super(parent, SWT.NONE);
		this.page = page;
		setLayout(new GridLayout());
		newType = new Button(this, SWT.RADIO);
		newType.setText(UiStrings.newAgentTypeOption);
		existingType = new Button(this, SWT.RADIO);
		existingType.setText(UiStrings.existingAgentTypeOption);
		existingType.addListener(SWT.Selection, e -> choose(existingType.getSelection()));
		refresh();
	}

	private void choose(boolean existing) {
		AgentCreationModel model = page.getContext();
		model.useClassParameters.setValue(existing);
		model.externalDatabaseValid.setValue(existing);
		page.updateButtons();
	}

	/** Shows the model's choice; a type the model has can be chosen only when there is one. */
	public void refresh() {
		AgentCreationModel model = page.getContext();
		existingType.setEnabled(!model.availableClasses.getValue().isEmpty());
		newType.setSelection(!model.useClassParameters.getValue());
		existingType.setSelection(model.useClassParameters.getValue());
		model.externalDatabaseValid.setValue(model.useClassParameters.getValue());
	}
}
