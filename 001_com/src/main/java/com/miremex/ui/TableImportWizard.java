package com.miremex.ui;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

public class TableImportWizard extends Wizard
{
	private NewDatabaseTableModel tableSource;

	public TableImportWizard(NewDatabaseTableModel tableSource)
	{
		super();
		this.tableSource = tableSource;
		tableSource.setMode(ImportMode.EMPTY_TABLE);
	}

	@Override
	public boolean performFinish()
	{
		for (IWizardPage page : getPages())
		{
			ElementHolder pane = (ElementHolder) page;
			pane.applyChanges();
		}
		return true;
	}

	@Override
	public void addPages()
	{
		addPage(new TableCreationOptionPage(tableSource, "Choose table creation option"));
		addPage(new TableImportPage(tableSource, "Import table(s)"));
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page)
	{
		if (page instanceof TableCreationOptionPage)
		{
			return page.getNextPage();
		}
		else
		{
			return super.getNextPage(page);
		}
	}

}
