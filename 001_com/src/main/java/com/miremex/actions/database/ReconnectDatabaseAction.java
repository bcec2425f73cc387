/*
 * Reconnects the database of the model that owns the selected element and refreshes the properties
 * view. selectionChanged keeps the first selected model element and enables the action; any other
 * selection disables it. run reconnects through DatabaseUtils, opens the model's database tables,
 * shows the properties view, then refreshes and lays out its sections.
 */
package com.miremex.actions.database;

import com.miremex.database.util.DatabaseUtils;
import com.miremex.internal.util.WorkbenchEditorOpener;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.Model;
import com.miremex.ui.ButtonTexts;
import com.miremex.views.properties.tabbed.PropertySheetPage;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;

public class ReconnectDatabaseAction extends Action implements ISelectionChangedListener {

    /**
     * Last model element seen by selectionChanged; it is kept when the selection moves to
     * something else, but the action is then disabled.
     */
    private AbstractModelElement selectedElement;

    public ReconnectDatabaseAction() {
        super();
        setText(ButtonTexts.RECONNECT_DATABASE);
    }

    @Override
    public void run() {
        // Null until a model element has been selected at least once, in which case run does
        // nothing.
        if (selectedElement != null) {
            Model model = selectedElement.getModel();
            DatabaseUtils.reconnect(model);
            refreshPropertySheet(model);
        }
    }

    private void refreshPropertySheet(Model model) {
        WorkbenchEditorOpener.openDatabaseTable(model.getDatabase());
        IViewPart view = WorkbenchEditorOpener.openView(
                IPageLayout.ID_PROP_SHEET, IWorkbenchPage.VIEW_VISIBLE);
        // openView can give null when the properties view cannot be shown; then no refresh is
        // attempted.
        if (view == null) {
            return;
        }
        PropertySheetPage page = view.getAdapter(PropertySheetPage.class);
        // Sections are refreshed before relayout so the layout is computed from the values of the
        // reconnected model.
        page.getSections().refresh();
        page.relayout();
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        ISelection selection = event.getSelection();
        // A selection that is not structured, is empty (first element null) or starts with
        // something other than a model element disables the action.
        if (selection instanceof StructuredSelection) {
            StructuredSelection structuredSelection = (StructuredSelection) selection;
            Object firstElement = structuredSelection.getFirstElement();
            if (firstElement instanceof AbstractModelElement) {
                selectedElement = (AbstractModelElement) firstElement;
                setEnabled(true);
                return;
            }
        }
        setEnabled(false);
    }
}
