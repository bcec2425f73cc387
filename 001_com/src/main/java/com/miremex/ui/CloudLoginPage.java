package com.miremex.ui;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * The export wizard's page of the model sources to upload (shown when sources are uploaded): the
 * model folder's tree, whose checked files go up as the sources on finish.
 */
public class CloudLoginPage extends WizardPage implements ElementHolder<CloudPublishModel> {

	private final CloudPublishModel model;
	private ModelTreeSelector selector;

	CloudLoginPage(CloudPublishModel model) {
		super(UiStrings.uploadSourcesPageTitle);
		this.model = model;
		setTitle(UiStrings.uploadSourcesPageTitle);
	}

	@Override
	public void createControl(Composite parent) {
		selector = new ModelTreeSelector(model, parent);
		setControl(selector);
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			selector.refresh();
		}
	}

	@Override
	public void applyChanges() {
		if (selector != null) {
			model.modelFiles.setValue(selector.getCheckedFiles());
		}
	}

	@Override
	public CloudPublishModel getElement() {
		return model;
	}
}
