/*
 * Wizard page that wraps an ObjectSourcePanel for an AgentCreationModel. The page counts as
 * complete when the panel is valid, unless the context says to skip validation. getNextPage goes
 * to the database table page for a database-table source, and otherwise asks
 * EmbeddedObjectWizardHelper, starting from the table mapping page.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

public class ObjectSourcePage extends ContextWizardPage<AgentCreationModel>
{

	private ObjectSourcePanel contentPanel;

	public ObjectSourcePage(AgentCreationModel model)
	{
		super(model, "");
		setTitle(UiStrings.objectSourcePageTitle);
	}

	@Override
	public void createControl(Composite parent)
	{
		if (getContext().sourceClass.getValue() != null)
		{
			contentPanel = new ObjectSourcePanel(parent, this);
		}
		else
		{
			contentPanel = new ObjectSourcePanel(parent, this);
		}
		setControl(contentPanel);
	}

	@Override
	public void applyChanges()
	{
		super.applyChanges();
		contentPanel.updateContent();
		// The flag is set only after the panel content has been refreshed from the applied model.
		contentPanel.changesApplied = true;
	}

	@Override
	public boolean hasErrors()
	{
		if (contentPanel != null && !contentPanel.isValid())
		{
			return true;
		}
		return false;
	}

	@Override
	public boolean isPageComplete()
	{
		// With skipValidation set, the page counts as complete even when the panel is invalid.
		if (!getContext().skipValidation.getValue() && (hasErrors() || !super.isPageComplete()))
			return false;
		return true;
	}

	@Override
	public IWizardPage getNextPage()
	{
		// Pages are found by type among the wizard's pages; if no page of the wanted type exists,
		// null is returned.
		boolean flipToDBTableWizard = getContext().sourceKind.getValue() == ElementKind.DATABASE_TABLE;
		IWizardPage nextPage;
		if (flipToDBTableWizard)
		{
			for (IWizardPage page : this.getWizard().getPages())
			{
				if (page instanceof DatabaseTableWizardPage)
				{
					nextPage = page;
					return nextPage;
				}
			}
		}
		else
		{
			for (IWizardPage page : this.getWizard().getPages())
			{
				if (page instanceof TableMappingPage)
				{
					nextPage = EmbeddedObjectWizardHelper.getNextWizardPage(getContext(), page);
					return nextPage;
				}
			}
		}
		return null;
	}
	
	@Override
	public void dispose()
	{
		// contentPanel is set only in createControl, so dispose relies on that method having run.
		contentPanel.dispose();
		super.dispose();
	}
	
	@Override
	public void refreshContent()
	{
		if (contentPanel!=null) contentPanel.updateContent();
	}

}
