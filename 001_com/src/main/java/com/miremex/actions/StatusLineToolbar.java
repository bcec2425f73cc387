/*
 * Places a separator and then a toolbar in a status line, filled with the contribution items
 * gathered by the add methods. Plain actions are wrapped in ActionContributionItem so both kinds
 * are kept in one list. The toolbar is built, and its items filled, only when it is first created
 * or after it was disposed. Items added after that appear only when the toolbar is built again.
 */
package com.miremex.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.StatusLineLayoutData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;

public class StatusLineToolbar extends ContributionItem
{
	private Label separator;
	protected List<IContributionItem> actions = new ArrayList<IContributionItem>();
	private ToolBar toolBar;

	public StatusLineToolbar(String id)
	{
		super(id);
	}

	public void add(IContributionItem action)
	{
		actions.add(action);
	}

	public void add(IAction action)
	{
		actions.add(new ActionContributionItem(action));
	}

	public void fill(Composite parent)
	{
		createSeparator(parent);
		createToolBar(parent);
	}

	private void createSeparator(Composite parent)
	{
		if (separator == null || separator.isDisposed())
		{
			separator = new Label(parent, SWT.SEPARATOR);
			StatusLineLayoutData data = new StatusLineLayoutData();
			separator.setLayoutData(data);
		}
	}

	private void createToolBar(Composite parent)
	{
		if (toolBar == null || toolBar.isDisposed())
		{
			toolBar = new ToolBar(parent, SWT.NONE);
			for (IContributionItem action : actions)
			{
				// Index -1 appends each item, so the toolbar keeps the order in which add was
				// called.
				action.fill(toolBar, -1);
			}
		}
	}

	public ToolBar getToolBar()
	{
		return toolBar;
	}

	public void dispose()
	{
		super.dispose();
		// Any failure while disposing the widgets is caught, so dispose always returns normally.
		try
		{
			if (separator != null && !separator.isDisposed())
			{
				separator.dispose();
			}
			if (toolBar != null && !toolBar.isDisposed())
			{
				toolBar.dispose();
			}
		}
		catch (Throwable t)
		{

		}
	}

}
