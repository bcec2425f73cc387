package com.miremex.views.modeltree.commands;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import com.miremex.views.modeltree.ModelTreeView;

/**
 * Access to the model tree from commands and actions.
 */
public final class CommandUtil {

	private CommandUtil() {
	}

	/** The model tree view of the active workbench page; null when it isn't open. */
	public static ModelTreeView getTreeView() {
		IWorkbenchWindow window = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getActiveWorkbenchWindow() : null;
		IWorkbenchPage page = window != null ? window.getActivePage() : null;
		return page != null ? (ModelTreeView) page.findView(ModelTreeView.ID) : null;
	}

	/** Selects the element in the model tree, scrolling to it when reveal is set. */
	public static void selectInTreeView(Object element, boolean reveal) {
		selectInTreeView(new Object[] { element }, reveal);
	}

	/** Selects the elements in the model tree, scrolling to them when reveal is set. */
	public static void selectInTreeView(Object[] elements, boolean reveal) {
		ModelTreeView view = getTreeView();
		if (view != null && view.getViewer() != null) {
			view.getViewer().setSelection(new StructuredSelection(elements), reveal);
		}
	}
}
