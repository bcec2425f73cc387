/*
 * Wizard page whose body is a single label, used to show a title that changes while the wizard
 * runs. setTitle writes into that label and re-lays out its parent so longer text fits, and Back
 * is disabled.
 */
package com.miremex.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/** Wizard page implementation containing a label for dynamically changing the wizard page title.
 */
final class TitleLabelWizardPage extends BasePage {
	private Label titleLabel;

	public TitleLabelWizardPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	public void createControl(Composite parent) {
		Composite container = LayoutUtils.createComposite(parent, 1, false);
		titleLabel = LayoutUtils.createLabel(container, UiStrings.titleLabelText, SWT.NONE);
		setControl(container);
	}
	
	@Override
	public void setTitle(String title) {
		// titleLabel is set only in createControl, so calls must come after it; super.setTitle is
		// not called, so the stored page title stays as given to the constructor.
		titleLabel.setText(title);
		titleLabel.getParent().layout();
	}

	@Override
	public IWizardPage getPreviousPage() {
		return null;
	}
}
