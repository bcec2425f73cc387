/*
 * Wizard that lets the user create an empty database table or import tables into a
 * NewDatabaseTableModel. It starts the model in empty-table mode and shows an option page followed
 * by the import page. On finish it asks each page to apply its changes to the shared model, and
 * the option page decides for itself which page follows it.
 */
package com.miremex.ui;

import com.miremex.database.TableImportSettings;
import com.miremex.objectmodel.elements.database.DatabaseTable;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public class TableImportWizard extends Wizard
{
	private NewDatabaseTableModel tableSource;

	public TableImportWizard(NewDatabaseTableModel tableSource)
	{
		super();
		this.tableSource = tableSource;
		// Empty-table mode is the starting choice, so the import page counts as complete until the
		// mode is switched to importing tables.
		tableSource.setMode(ImportMode.EMPTY_TABLE);
	}

	@Override
	public boolean performFinish()
	{
		for (IWizardPage page : getPages())
		{
			// Every page added must implement ElementHolder, or this cast fails on finish.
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
			// The option page's own getNextPage decides what follows it, instead of the plain page
			// order.
			return page.getNextPage();
		}
		else
		{
			return super.getNextPage(page);
		}
	}

	/**
	 * The wizard's page of the tables to import (the import action shows the same panel in the
	 * {@link com.miremex.ui.TableImportPage} dialog): complete unless an import has no table picked.
	 */
	static class TableImportPage extends WizardPage implements ElementHolder<NewDatabaseTableModel>
	{
		private final NewDatabaseTableModel tableSource;
		/**
		 * Last selection reported by the panel's callback; null until the panel reports one.
		 */
		private List<Map.Entry<DatabaseTable, TableImportSettings>> selectedTables = null;

		TableImportPage(NewDatabaseTableModel tableSource, String pageName)
		{
			super(pageName);
			setTitle(pageName);
			this.tableSource = tableSource;
		}

		@Override
		public void createControl(Composite parent)
		{
			setControl(new TableImportPanel(parent, tableSource.getImportHelper(), tables -> {
				selectedTables = tables;
				// The buttons are refreshed so that Finish and Next reflect the new selection at
				// once.
				getContainer().updateButtons();
			}));
		}

		@Override
		public void dispose()
		{
			super.dispose();
			// the panel releases its image and its listener on the connection element
			if (getControl() != null)
			{
				getControl().dispose();
			}
		}

		@Override
		public boolean isPageComplete()
		{
			// Outside import mode the page is always complete; in import mode it needs at least
			// one picked table.
			return tableSource.getMode() != ImportMode.IMPORT_TABLES || (selectedTables != null && !selectedTables.isEmpty());
		}

		@Override
		public void applyChanges()
		{
			// If the panel never reported a selection, the model's import settings are left
			// untouched.
			if (selectedTables != null)
			{
				tableSource.setImportSettings(selectedTables);
			}
		}

		@Override
		public NewDatabaseTableModel getElement()
		{
			return tableSource;
		}
	}
}
