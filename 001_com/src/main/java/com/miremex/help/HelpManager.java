package com.miremex.help;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.statechart.Transition;
import com.miremex.objectmodel.elements.references.ClassReference;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Part and selection listener for help; also builds help context ids
 * for model elements
 */
public class HelpManager implements IPartListener, ISelectionListener {
    /**
     * Project namespace for help entries
     */
    public static final String CORE_PACKAGE_NAME = "com.miremex.core";

    /**
     * ID of the help context associated with the search view
     */
    public static final String SEARCH_VIEW_HELP_CONTEXT_ID = CORE_PACKAGE_NAME + "." + "SearchView";

    /**
     * ID of the help context associated with the problems view
     */
    public static final String PROBLEMS_VIEW_HELP_CONTEXT_ID = CORE_PACKAGE_NAME + "." + "ProblemsView";

    /**
     * ID of the help context associated with the projects view
     */
    public static final String PROJECTS_VIEW_HELP_CONTEXT_ID = CORE_PACKAGE_NAME + "." + "ProjectsView";

    /**
     * ID of the help context associated with the graphical editor
     */
    public static final String GRAPHICAL_EDITOR_HELP_CONTEXT_ID = CORE_PACKAGE_NAME + "." + "GraphicalEditor";

    /**
     * ID of the help context associated with the log view
     */
    public static final String LOG_VIEW_HELP_CONTEXT_ID = CORE_PACKAGE_NAME + "." + "LogView";

    /**
     * ID of the help context associated with the debug view
     */
    public static final String DEBUG_VIEW_HELP_CONTEXT_ID = CORE_PACKAGE_NAME + "." + "DebugView";

    /**
     * ID of the help context associated with the palette view
     */
    public static final String PALETTE_VIEW_HELP_CONTEXT_ID = CORE_PACKAGE_NAME + "." + "PaletteView";

    /**
     * ID of the help context associated with the breakpoints view
     */
    public static final String BREAKPOINTS_VIEW_HELP_CONTEXT_ID = CORE_PACKAGE_NAME + "." + "BreakpointsView";

    /**
     * ID of the help context associated with the variables view
     */
    public static final String VARIABLES_VIEW_HELP_CONTEXT_ID = CORE_PACKAGE_NAME + "." + "VariablesView";

    /**
     * ID of the help context associated with the expressions view
     */
    public static final String EXPRESSIONS_VIEW_HELP_CONTEXT_ID = CORE_PACKAGE_NAME + "." + "ExpressionsView";

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IPartListener#partActivated(org.eclipse.ui.IWorkbenchPart)
     */
    @Override
    public void partActivated(IWorkbenchPart part) {}

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IPartListener#partBroughtToTop(org.eclipse.ui.IWorkbenchPart)
     */
    @Override
    public void partBroughtToTop(IWorkbenchPart part) {}

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IPartListener#partClosed(org.eclipse.ui.IWorkbenchPart)
     */
    @Override
    public void partClosed(IWorkbenchPart part) {}

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IPartListener#partDeactivated(org.eclipse.ui.IWorkbenchPart)
     */
    @Override
    public void partDeactivated(IWorkbenchPart part) {}

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IPartListener#partOpened(org.eclipse.ui.IWorkbenchPart)
     */
    @Override
    public void partOpened(IWorkbenchPart part) {}

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.ISelectionListener#selectionChanged(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
     */
    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {}
    
    /**
     * Returns the help context id for the given element.
     * 
     * @param element element for which the help context id is requested
     * @param level0helpCount number appended to the default help context id
     * 
     * @return the help context id for the given element
     */
    public static String makeHelpContextId(AbstractModelElement element, int level0helpCount) {
        // Ids are CORE_PACKAGE_NAME plus a name. Help entries are looked up by this exact string,
        // including case.
        String helpEntryId = null;
        // Only embedded objects from the three listed library packages get an id without the count
        // suffix. Other embedded objects, and ones with unresolved references, fall through to the
        // default id.
        if (element instanceof EmbeddedObject) {
            ClassReference aocRef = ((EmbeddedObject) element).getAocReference();
            if (aocRef != null && aocRef.isResolved()) {
                String pckgName = aocRef.getPackageName();
                // MireMex libraries may have help entries
                if(pckgName.equals("com.miremex.libraries.enterprise") || pckgName.equals("com.miremex.libraries.pedestrian6") || pckgName.equals("com.miremex.libraries.rail"))
                    helpEntryId = CORE_PACKAGE_NAME + "." + aocRef.getElementName();
            }
        }
        else
            switch (level0helpCount) {
            // Only level 0 has special entries, and only for transitions. Note the lowercase
            // "transitionBranch_0" against "Transition_0". Every other element or count uses the
            // default.
            case 0:
                // Transitions exiting from a branch have their own help entry
                if (element instanceof Transition)
                    if (((Transition) element).exitsFromBranch())
                        helpEntryId = CORE_PACKAGE_NAME + "." + "transitionBranch_0";
                    else
                        helpEntryId = CORE_PACKAGE_NAME + "." + "Transition_0";
            }

        // Case HelpEntry is not set
        if (helpEntryId == null)
            helpEntryId = CORE_PACKAGE_NAME + "." + element.getClass().getSimpleName()+"_"+level0helpCount;

        // Examples: a branch-exiting Transition at 0 gives "com.miremex.core.transitionBranch_0".
        // A Transition at 2 gives "com.miremex.core.Transition_2". A library block gives
        // "com.miremex.core." plus its element name, with no suffix.
        return helpEntryId;
    }
}
