/*
 * Wizard page that hosts a ModelNamePanel over the shared AgentCreationModel. Page validity comes
 * from the panel, and the next page depends on the chosen creation mode. Neighbour pages are
 * looked up by class.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

public class ModelKindWizardPage extends ContextWizardPage<AgentCreationModel> {

	private ModelNamePanel pageControl;

	protected ModelKindWizardPage(AgentCreationModel dialogContext) {
		super(dialogContext, ""); //$NON-NLS-1$
		setTitle(UiStrings.modelKindPageTitle);
	}

	@Override
	public void createControl(Composite parent) {
		pageControl = new ModelNamePanel(parent, this);
		setControl(pageControl);
	}

	@Override
	public void onShow() {
		super.onShow();
		// Refreshing on every show lets the panel reflect context changes made on other pages.
		pageControl.refresh();
	}

	@Override
	public boolean isPageValid() {
		return pageControl.isValid();
	}

	@Override
	public boolean isPageComplete() {
		// Complete only when the panel is valid and the base class conditions also hold.
		if(isPageValid() && super.isPageComplete())
			return true;
		else {
			return false;
		}
	}

	@Override
	public IWizardPage getNextPage() {
		// Population mode leads to the database table page; every other mode leads to the
		// population page.
		if (getContext().creationMode.getValue() == ModelType.POPULATION)
			return findPage(DatabaseTableWizardPage.class);
		else
			return findPage(PopulationWizardPage.class);
	}

	@Override
	public IWizardPage getPreviousPage() {
		return findPage(ExportTargetPage.class);
	}

	@Override
	public void saveContent() {
	}

	@Override
	public void dispose() {
		// The panel is disposed before the base page.
		pageControl.dispose();
		super.dispose();
	}
}
