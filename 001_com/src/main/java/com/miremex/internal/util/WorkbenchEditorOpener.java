/*
 * Static helpers for driving the Eclipse workbench from model code: finding the active page and
 * display, showing views, revealing a graphical element in its editor, pushing selections into the
 * property sheet and opening editors for database tables and views, run configurations and
 * libraries. Most paths start from activePage, which can be null when there is no active window.
 * Failures to open a part are logged rather than thrown, except for an unsupported table type. The
 * selection helpers reach the property sheet through openView, so it is shown first if needed.
 */
package com.miremex.internal.util;

import com.miremex.MireMexCorePlugin;
import com.miremex.actions.showin.ShowInGEAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.database.AbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.database.DatabaseView;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.ICentered;
import com.miremex.views.IElementSelectable;
import com.miremex.views.database.editor.MireMexTableEditorInput;
import com.miremex.views.database.editor.DatabaseTableEditorInput;
import com.miremex.views.database.editor.DatabaseViewEditorInput;
import com.miremex.views.libraryeditor.LibraryEditorInput;
import com.miremex.views.properties.tabbed.PropertySheetPage;
import com.miremex.views.runconfiguration.RunConfigurationEditorInput;

import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Utility class to simplify opening some specific editors such as for run configurations,
 * database tables etc
 */
public final class WorkbenchEditorOpener {

    private WorkbenchEditorOpener(){
    }    

    /**
     * Returns null without an active page. An existing view is returned as is unless activate is
     * VIEW_ACTIVATE; a missing view is shown with the given mode. If showView fails the error is
     * logged and the result is whatever findView gave, possibly null.
     */
    public static IViewPart openView(String viewId, int activate)
    {
        IWorkbenchPage page = activePage();
        if (page == null) {
            return null;
        }
        IViewPart rv = page.findView(viewId);
        if (rv == null || activate == IWorkbenchPage.VIEW_ACTIVATE) {
            try {
                rv = page.showView(viewId, null, activate);
            }
            catch (Exception e)
            {
                ErrorHandlingUtils.log(MireMexCorePlugin.getDefault(), "Cannot open view with id: " + viewId, e);
            }
        }
        return rv;
    }
    
    /**
     * Walks workbench, active window and active page, returning null at the first missing link
     * instead of throwing.
     */
    public static IWorkbenchPage activePage() {
        IWorkbenchPage page = null;
        IWorkbench wb = PlatformUI.getWorkbench();
        if (wb != null) {
            IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
            if (win != null) {
                page = win.getActivePage();
            }
        }
        return page;
    }

    /**
     * Prefers the display bound to the calling thread, falling back to the default display.
     */
    public static Display display() {
        Display display = Display.getCurrent();
        return display != null ? display : Display.getDefault();
    }

    /**
     * Acts only on graphical elements that have a parent container; any other element is ignored.
     * The select flag is passed on to ensureCentred.
     */
    public static void revealElement(AbstractModelElement element, boolean select) {
        IEditorPart editor = null;
        if (element instanceof AbstractGraphicalElement) {
            AbstractGraphicalElement ge = (AbstractGraphicalElement) element;
            // open the graphical editor
            AbstractContainerElement container = ObjModelUtils.getParentContainer(ge);
            if (container != null && container instanceof AbstractContainerElement) {
                editor = ShowInGEAction.openGraphicalEditor(container, ge);
            }
            // Centering needs an ICentered editor; bringToTop runs only when that editor is not
            // already visible on its page.
            if (editor != null && editor instanceof ICentered) {
                // center the editor to the element
                ((ICentered) editor).ensureCentred(ge, select);
                IWorkbenchPartSite site = editor.getSite();
                IWorkbenchPage page = site.getPage();
                if (!page.isPartVisible(editor)) {
                    editor.getEditorSite().getPage().bringToTop(editor);
                }
            }
        }
    }

    /**
     * Order: reveal and centre without selecting, then select the element in whichever editor is
     * now active, then show it in the property sheet.
     */
    public static void revealGraphicalElement(AbstractGraphicalElement element)
    {
        revealElement(element, false);
        IEditorPart editor = activePage().getActiveEditor();
        if (editor instanceof IElementSelectable) {
            ((IElementSelectable)editor).setSelectionToElement(element, false);
        }
        selectElement(element);
    }

    public static void selectElement(AbstractModelElement element)
    {
        StructuredSelection selection = new StructuredSelection(element);
        updatePropertySheet(selection);
    }

    public static void selectElements(List<? extends AbstractModelElement> elements)
    {
        updatePropertySheet(new StructuredSelection(elements));
    }
    
    public static void clearSelection() {
        // update property sheet with empty selection
        updatePropertySheet(StructuredSelection.EMPTY);
    }

    /**
     * Opens the standard property sheet view with VIEW_VISIBLE, so it is shown without taking
     * focus, then hands the selection to its PropertySheetPage adapter; if the view cannot be
     * opened nothing happens.
     */
    private static void updatePropertySheet(StructuredSelection selection)
    {
        IViewPart viewPart = openView("org.eclipse.ui.views.PropertySheet",
                IWorkbenchPage.VIEW_VISIBLE);
        if (viewPart == null) return;

        PropertySheetPage propSheetPage = viewPart
                .getAdapter(PropertySheetPage.class);
        propSheetPage.selectionChanged(viewPart, selection);
    }
    
    // Database table, view, run configuration and library editors
    public static void openDatabaseTable(AbstractDatabaseTable<?> table) {
        // A DatabaseTable opens in the table editor and a DatabaseView in the view editor; an
        // invalid view opens nothing, and any other table type throws IllegalArgumentException.
        MireMexTableEditorInput input = null;
        boolean isTable;
        if (table instanceof DatabaseTable) {
            input = new DatabaseTableEditorInput((DatabaseTable) table);
            isTable = true;
        } else if (table instanceof DatabaseView) {
            DatabaseView view = (DatabaseView)table;
            input = new DatabaseViewEditorInput(view);
            if (view.isInvalid()) {
                return;
            }
            isTable = false;
        }
        else {
            throw new IllegalArgumentException();
        }
        openEditor(input, isTable ? "com.miremex.views.database.editor.DatabaseTableEditor"
                : "com.miremex.views.database.editor.DatabaseViewEditor");
    }
    
    /**
     * Opens again the open editors of the database's tables and views, so they read through its current connection.
     */
    public static void openDatabaseTable(MireMexDatabase database) {
        // Each open editor whose input element belongs to the same model as the database is closed
        // without a save prompt and opened anew; a PartInitException for one reference is logged
        // and the loop goes on with the rest.
        IWorkbenchPage page = activePage();
        for (IEditorReference reference : page.getEditorReferences()) {
            try {
                if (reference.getEditorInput() instanceof MireMexTableEditorInput<?> input
                        && input.getElement().getModel() == database.getModel()) {
                    page.closeEditors(new IEditorReference[] { reference }, false);
                    openDatabaseTable(input.getElement());
                }
            } catch (PartInitException e) {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            }
        }
    }

    public static void openRunConfiguration(RunConfiguration runConfig) {
        openEditor(new RunConfigurationEditorInput(runConfig), "com.miremex.views.runconfiguration.RunConfigurationEditor");
    }
    
    public static void openLibrary(Library lib) {
        openEditor(new LibraryEditorInput(lib), "com.miremex.views.libraryeditor.LibraryEditor");
    }
    
    /**
     * The editor opens without being activated; a PartInitException is logged, not thrown.
     */
    private static void openEditor(IEditorInput input, String editorId) {
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        
        try {
            page.openEditor(input, editorId, false);
        } catch (PartInitException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }
    }
}
