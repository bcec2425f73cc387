/*
 * Opens the dongle update wizard in a dialog the user cannot resize, parented to the active
 * workbench window when one exists. A minimum page size of 250 by 200 is set before the dialog
 * opens.
 */
package com.miremex.actions.help;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.DongleUpdateWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class DongleUpdateAction extends Action {

	protected static final ImageManager im = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

    public DongleUpdateAction() {
        this.setId("com.miremex.actions.DongleUpdateAction"); //$NON-NLS-1$
        this.setText(ActionStrings.DONGLE_UPDATE);
        this.setImageDescriptor(im.findImage("icons/etool16/DongleUpdate_co.gif")); //$NON-NLS-1$
    }

    @Override
    public void run() {
    	IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        // With no active window the shell stays null and the dialog opens without a parent.
        Shell shell = null;
        if (window != null) {
            shell = window.getShell();
        }
        DongleUpdateWizard wizard = new DongleUpdateWizard();
        WizardDialog dialog = new WizardDialog(shell, wizard) {
            @Override
            public void setShellStyle(int newShellStyle) {
                // the dialog must not be resizable

                if ((newShellStyle & SWT.RESIZE) != 0) {

                    // Only the RESIZE bit is cleared; other style bits such as title or close pass
                    // through unchanged.
                    newShellStyle = newShellStyle & (~SWT.RESIZE);
                }
                super.setShellStyle(newShellStyle);
            }
        };

        dialog.setMinimumPageSize(250, 200);
        dialog.open();
    }
}
