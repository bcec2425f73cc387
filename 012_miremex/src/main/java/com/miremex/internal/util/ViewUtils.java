package com.miremex.internal.util;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Views of the workbench's active page.
 */
public class ViewUtils {

    /** Closes the view of the id on the active page, if it is open there. */
    public static void hideView(String viewId) {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage page = window == null ? null : window.getActivePage();
        IViewPart view = page == null ? null : page.findView(viewId);
        if (view != null) {
            page.hideView(view);
        }
    }
}
