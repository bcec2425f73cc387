/*
 * Wizard page that shows an ExperimentResultsPanel and forwards its completion state and result
 * entries to it; title and description are set in the constructor, before any control exists.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class MonteCarloExperimentPage4 extends WizardPage {

    private ExperimentResultsPanel panel;

    public MonteCarloExperimentPage4() {
        super("monte carlo experiment page4");
        setTitle(UiStrings.monteCarloPage4Title);
        setDescription(UiStrings.monteCarloPage4Description);
    }

    public void createControl(Composite parent) {
        // isPageComplete and getEntries read this panel, so createControl must have run before
        // they are called.
        panel = new ExperimentResultsPanel(parent, SWT.NONE, this);

        setControl(panel);
    }

    @Override
    public boolean isPageComplete() {
        return panel.isComplete();
    }

    public ResultEntry[] getEntries() {
        return panel.getEntries();
    }
}
