/*
 * Hosts an RLExportPanel and, on Next, picks the following page by type from the wizard's page
 * list according to the context's useClassParameters flag. The panel is created in createControl
 * and refreshed on every show, so onShow relies on createControl having run first.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

public class ExportTargetPage extends ContextWizardPage<AgentCreationModel> {

	private RLExportPanel rlPanel;

	protected ExportTargetPage(AgentCreationModel model) {
		super(model, ""); //$NON-NLS-1$
		setTitle(Messages.exportTargetPageTitle);
	}

	@Override
	public void createControl(Composite parent) {
		rlPanel = new RLExportPanel(parent, this);
		setControl(rlPanel);
	}
	
	public boolean isSkippable() {
		return false;
	}

	
	@Override
	public void onShow() {
		super.onShow();
		rlPanel.refresh();
	}

	@Override
	public boolean isPageComplete() {
		boolean isAgentTypeSelected = getContext()
				.creationMode.getValue() == ModelType.AGENT_TYPE_ONLY;
		if (isAgentTypeSelected) {
			return super.isPageComplete();
		}
		int size = getContext().getModel().getActiveObjectClasses().size();
		if (size > 1 && !getContext().limitKinds.getValue().contains(ModelLimitType.numberOfEOLimit) && !getContext().limitKinds.getValue().contains(ModelLimitType.numberOfAgentsLimit)) {
			return super.isPageComplete();
		}
		return super.isPageComplete();
	}

	@Override
	public IWizardPage getNextPage() {
		boolean upload = getContext()
				.useClassParameters.getValue().booleanValue();
		// Pages are scanned in wizard order and the first one of the wanted type wins; if none
		// matches, null leaves no next page.
		for (IWizardPage page : getWizard().getPages()) {
			if (upload && page instanceof ModelKindWizardPage) {
				return page;
			}
			if (!upload && page instanceof ObjectSourcePage) {
				return page;
			}
		}
		return null;
	}
	
	@Override
	public void saveContent() {
	}

}
