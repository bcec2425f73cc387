/*
 * Colours model-tree labels. It wraps a styled label provider with the workbench label decorator
 * and overrides only the foreground colour. Gray marks elements excluded from the build, log
 * tables that are not used, log groups whose database has logging off, and unused resources. Red
 * marks resources that do not exist, and every other element keeps the wrapped provider's colour.
 */
package com.miremex.views.modeltree;

import com.miremex.database.util.DatabaseUtils;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.database.AbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.LogGroup;
import com.miremex.objectmodel.elements.resources.Resource;

import org.eclipse.jface.viewers.DecoratingStyledCellLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class ModelTreeViewDecoratingProvider extends DecoratingStyledCellLabelProvider {
	public ModelTreeViewDecoratingProvider(final IStyledLabelProvider labelProvider) {
		// The null third argument leaves the decorator with the default decoration context.
		super(labelProvider, PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator(), null);
	}

	@Override
	public Color getForeground(final Object element) {
		boolean gray = false;
		if (element instanceof AbstractModelElement &&
				((AbstractModelElement) element).isExcludeFromBuild())
			gray = true;
		if (element instanceof AbstractDatabaseTable &&
				((AbstractDatabaseTable) element).isLog() &&
				!DatabaseUtils.isLogTableUsed((AbstractDatabaseTable) element))
			gray = true;
		if (element instanceof LogGroup && !((LogGroup) element).getDatabase().isLogging())
			gray = true;
		// The gray checks run before the Resource checks, so an excluded resource that is missing
		// still shows gray.
		if (gray)
			return Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
		if (element instanceof Resource) {
			final Resource res = (Resource) element;
			// Unused is tested before existence, so a resource that is both unused and missing is
			// gray rather than red.
			if (res.isUnused())
				return Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
			if (!res.isExists())
				return Display.getCurrent().getSystemColor(SWT.COLOR_RED);
		}

		return super.getForeground(element);
	}
}
