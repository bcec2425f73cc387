package com.miremex.actions.model;

import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.ui.ActionStrings;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Export selected library to the specified path
 * Delegates to an ExportLibraryAction that tracks the selection
 */
public class ExportLibraryFromMainMenuAction extends AbstractSelectionListenerAction {

    private ExportLibraryAction libraryAction;

    public ExportLibraryFromMainMenuAction(IWorkbenchWindow window) {
        super(window);
        configure();

        // create proxy action to track selection
        libraryAction = new ExportLibraryAction();
    }

    /**
     * Configure action basic properties.
     */
    private void configure() {
        //set basic attributes
        setId("com.miremex.actions.model.ExportLibraryFromMainMenuAction");
        setText(ActionStrings.EXPORT_LIBRARY);
        setImageDescriptor(im.findImage("icons/etool16/ExportLibrary_co.gif"));
        setEnabled(false);
    }

    @Override
    public void run() {
        libraryAction.run();
    }

    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        // The raw selection is forwarded; the inner action drops anything that is not structured.
        libraryAction.selectionChanged(selection);
    }

    @Override
    public boolean isEnabled() {
        // The inner action's state decides enablement, so the setEnabled(false) in configure has
        // no lasting effect.
        return libraryAction.isEnabled();
    }
}
