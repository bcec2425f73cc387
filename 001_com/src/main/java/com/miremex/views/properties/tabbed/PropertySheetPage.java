package com.miremex.views.properties.tabbed;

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
     * Lays the page's control out again, as after its rows changed.
     */
    public void relayout() {
        if (getControl() != null && !getControl().isDisposed()) {
            getControl().getParent().layout(true, true);
        }
    }
}
