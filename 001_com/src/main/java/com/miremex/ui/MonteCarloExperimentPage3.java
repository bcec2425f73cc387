/*
 * Wizard page that hosts an ExperimentSettingsPanel and forwards its next-page, completion and
 * item queries to that panel.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class MonteCarloExperimentPage3 extends WizardPage {

    private ExperimentSettingsPanel panel;

    public MonteCarloExperimentPage3() {
        super("monte carlo experiment page3");
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        // The panel exists only after createControl, so canFlipToNextPage, isPageComplete and
        // getExperimentItems must not be called before it.
        panel = new ExperimentSettingsPanel(parent, SWT.NONE, this);

        setControl(panel);

        setTitle(UiStrings.monteCarloPage3Title);
        setDescription(UiStrings.monteCarloPage3Description);
    }

    public boolean canFlipToNextPage() {
        return panel.canProceed();
    }

    @Override
    public boolean isPageComplete() {
        return panel.isComplete();
    }

    public ExperimentItem[] getExperimentItems() {
        // Returns the panel's items as they are at the time of the call.
        return panel.getItems();
    }
}
