/*
 * Abstract wizard page that shows an AgreementPanel with help and hint text and reports the
 * panel's checkbox as its validity; subclasses supply applyChanges.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public abstract class PanelWizardPage extends WizardPage
{
	
	private AgreementPanel panel;
	private String pageTitle;
	private String helpText;
	private String hintText;

	protected PanelWizardPage(String pageTitle, String helpText, String hintText)
	{
		super("");
		this.pageTitle = pageTitle;
		this.helpText = helpText;
		this.hintText = hintText;
	}
	
	
	@Override
	public void createControl(Composite parent)
	{
		panel = new AgreementPanel(parent, this, helpText, hintText);
		setControl(panel);
		setTitle(pageTitle);
	}
	
	@Override
	public boolean canFlipToNextPage()
	{
		// Next stays enabled whatever the panel shows; the agreement state is read separately
		// through isPanelValid.
		return true;
	}
	
	public boolean isPanelValid()
	{
		// The panel exists only after createControl has run.
		return panel.isChecked();
	}
	
	public abstract void applyChanges();
}
