/*
 * Widens the JFace finishPressed hook to public and delegates to the base dialog, so code holding
 * this dialog can trigger finish directly.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class CustomWizardDialog extends WizardDialog {

    public CustomWizardDialog(Shell parentShell, IWizard newWizard) {
        super(parentShell, newWizard);
    }

    @Override
    public void finishPressed() {
        super.finishPressed();
    }


}
