package com.miremex.ui;

import org.eclipse.jface.wizard.WizardPage;

/**
 * A page of the new agent type wizard: it shows part of the wizard's model and stores what was
 * entered back into it when the wizard moves on or finishes.
 */
public abstract class AgentTypeWizardPage extends WizardPage {

    protected final AgentTypeWizardModel wizardModel;

    protected AgentTypeWizardPage(String name, String title, AgentTypeWizardModel wizardModel) {
        super(name);
        setTitle(title);
        this.wizardModel = wizardModel;
    }

    /**
     * Copies the page's fields into the wizard's model; does nothing before the page is shown.
     */
    public abstract void storeValues();
}
