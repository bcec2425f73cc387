/*
 * Wizard settings page that hands its control, validity, refresh and reload to a SettingsComposite
 * built in createControl. createControl must run before refresh, isInvalid or dispose.
 */
package com.miremex.ui;

import org.eclipse.swt.widgets.Composite;

public class SettingsWizardPage extends ContextWizardPage<AgentCreationModel> {

	private SettingsComposite content;

	protected SettingsWizardPage(AgentCreationModel dataModel) {
		super(dataModel, "");
		setTitle(UiStrings.settingsPageTitle);
	}

	@Override
	public void createControl(Composite parent) {
		content = new SettingsComposite(parent, this);
		setControl(content);
	}

	@Override
	public void refresh() {
		super.refresh();
		content.refresh();
	}

	@Override
	public boolean isInvalid() {
		return content.isInvalid();
	}

	@Override
	public boolean isPageComplete() {
		// Complete only when the composite reports no invalid input and the base page also counts
		// as complete.
		if (!isInvalid() && super.isPageComplete()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void dispose() {
		content.dispose();
		super.dispose();
	}

	@Override
	public void reload() {
		content.refresh();
	}
}
