package com.miremex;

import com.miremex.views.properties.tabbed.PropertySheetPage;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Passes a change of the workspace's libraries on to the Properties view, whose choices (agent
 * types, classes) come from the libraries.
 */
public class LibrariesLinkMediator {

	private static final LibrariesLinkMediator INSTANCE = new LibrariesLinkMediator();

	public static LibrariesLinkMediator get() {
		return INSTANCE;
	}

	/**
	 * Refreshes the Properties view of the active page, if it is open.
	 */
	public void requestForPropertiesUpdate() {
		IWorkbenchWindow window = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getActiveWorkbenchWindow() : null;
		IWorkbenchPage page = window == null ? null : window.getActivePage();
		IViewPart view = page == null ? null : page.findView(IPageLayout.ID_PROP_SHEET);
		PropertySheetPage sheet = view == null ? null : view.getAdapter(PropertySheetPage.class);
		if (sheet != null) {
			sheet.refresh();
		}
	}
}
