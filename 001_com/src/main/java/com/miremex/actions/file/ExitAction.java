package com.miremex.actions.file;

import com.miremex.actions.AbstractSimpleAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.ui.ActionStrings;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * The ExitAction executes the "Exit" menu item.
 */
public class ExitAction extends AbstractSimpleAction {


    /**
     * Constructs an ExitAction.
     */
    public ExitAction() {
    }

    /**
     * Constructs an ExitAction.
     *
     * @param window workbench window
     */
    public ExitAction(IWorkbenchWindow window) {
        super(window);

        setId("com.miremex.actions.file.ExitAction");
        setText(ActionStrings.exit);
        setToolTipText(ActionStrings.exit);
        setActionDefinitionId("com.miremex.commands.ExitCommand");
    }

    @Override
    public void run() {
        ActionUtilities.applyChanges();

        window.close();
    }


}
