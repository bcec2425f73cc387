package com.miremex.views.properties.tabbed;

/**
 * The page of the Properties view that shows the properties of the elements selected in the
 * editor: the workbench's property sheet page, one per Properties view.
 */
public class PropertySheetPage extends org.eclipse.ui.views.properties.PropertySheetPage {
}
