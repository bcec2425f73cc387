/*
 * Wizard page whose only control is a file-path chooser given this page; Next is allowed only
 * while the chooser reports valid, getPanelValue returns its path, and refreshButtons makes the
 * container ask again.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public class LibraryPropertiesPage extends WizardPage
{
	private FilePathChooser contentPanel;
	
	protected LibraryPropertiesPage()
	{
		super(""); //$NON-NLS-1$
		setTitle(com.miremex.ui.UiStrings.libraryPropertiesPageTitle);
	}
	
	@Override
	public void createControl(Composite parent)
	{
		contentPanel = new FilePathChooser(
				parent,
				this);
		setControl(contentPanel);
	}
	
	@Override
	public boolean canFlipToNextPage()
	{
		return contentPanel.isValid();
	}
	
	public String getPanelValue()
	{
		return contentPanel.getPath();
	}
	
	public void refreshButtons()
	{
		getContainer().updateButtons();
	}
}
