package com.miremex.ui;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

public class ExportTargetPage extends ModelWizardPage<RLExportModel> {

	private RLExportPanel rlPanel;

	protected ExportTargetPage(RLExportModel model) {
		super(model, ""); //$NON-NLS-1$
		setTitle(Messages.exportTargetPageTitle);
	}

	@Override
	public void createControl(Composite parent) {
		rlPanel = new RLExportPanel(parent, this);
		setControl(rlPanel);
	}
	
	/**
	 * This page always takes part in navigation.
	 */
	@Override
	public boolean isSkippable() {
		return false;
	}

	
	/**
	 * The panel is refreshed on every show, so it re-reads the current wizard model state.
	 */
	@Override
	public void aboutToShow() {
		super.aboutToShow();
		rlPanel.refresh();
	}

	@Override
	public boolean isPageComplete() {
		boolean isAgentTypeSelected = getWizardModel()
				.exportScope.getValue() == ExportScope.AGENT_TYPE_ONLY;
		if (isAgentTypeSelected) {
			return super.isPageComplete();
		}
		int size = getWizardModel().getModel().getActiveObjectClasses().size();
		if (size > 1 && !getWizardModel().limits.getValue().contains(ExperimentLimit.numberOfEOLimit) && !getWizardModel().limits.getValue().contains(ExperimentLimit.numberOfAgentsLimit)) {
			return super.isPageComplete();
		}
		return super.isPageComplete();
	}

	/**
	 * Uploading leads to the first UploadPage, otherwise to the first LocalExportPage. A null
	 * result, when no such page is registered, ends forward navigation.
	 */
	@Override
	public IWizardPage getNextPage() {
		boolean upload = getWizardModel()
				.upload.getValue().booleanValue();
		for (IWizardPage page : getWizard().getPages()) {
			if (upload && page instanceof UploadPage) {
				return page;
			}
			if (!upload && page instanceof LocalExportPage) {
				return page;
			}
		}
		return null;
	}
	
	@Override
	public void saveSettings() {
	}

}
