/*
 * A workbench action tied to one window whose run opens a LicenseMessages dialog on that window's
 * shell. dispose drops the window reference, after which run does nothing. Its id and action
 * definition id are built from LongArrayString values.
 */
package com.miremex.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

public class OpenWizardAction extends Action implements ActionFactory.IWorkbenchAction {

    private IWorkbenchWindow window;

    public OpenWizardAction(IWorkbenchWindow window) {
        // The constructor rejects null; only dispose later clears the field, which run then
        // checks.
        if (window == null) {
            throw new IllegalArgumentException();
        }
        this.window = window;
        setText(ActionStrings.label);
        setToolTipText(ActionStrings.label);
        setId(new LongArrayString(new long[]{-6631719383029894747l, 8801286594828515623l}).toString());
        setActionDefinitionId(new LongArrayString(new long[]{6567376434459808118l, 4933590638129481183l, -9071707074031470634l, 5169655556093209l, -2526436778181593142l}).toString());
    }

    @Override
    public void run() {
        if (window != null) {
            new LicenseMessages(window.getShell()).open();
        }
    }

    public void dispose() {
        window = null;
    }

}
