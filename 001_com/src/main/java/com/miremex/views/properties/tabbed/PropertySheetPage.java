package com.miremex.views.properties.tabbed;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.util.ErrorHandlingUtils;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * The page of the Properties view that shows the properties of the elements selected in the
 * editor: the workbench's property sheet page, one per Properties view.
 */
public class PropertySheetPage extends org.eclipse.ui.views.properties.PropertySheetPage {

    /**
     * @return the sections the page shows (a plain sheet is its one section); refreshing them reads the values again
     */
    public PropertySheetPage getSections() {
        return this;
    }

    /**
     * Shows the Properties view, which shows the element once the editor has selected it.
     */
    public static void showInProperties(OMAbstractModelElement element) {
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        if (page == null) {
            return;
        }
        try {
            page.showView(IPageLayout.ID_PROP_SHEET, null, IWorkbenchPage.VIEW_VISIBLE);
        } catch (PartInitException e) {
            ErrorHandlingUtils.log(e);
        }
    }

    /**
     * Lays the page's control out again, as after its rows changed.
     */
    public void relayout() {
        if (getControl() != null && !getControl().isDisposed()) {
            getControl().getParent().layout(true, true);
        }
    }
}
