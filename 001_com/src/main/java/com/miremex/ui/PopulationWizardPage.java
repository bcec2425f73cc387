/*
 * Wizard page that shows a PopulationPanel for the shared AgentCreationModel and chooses the
 * following page from the model's creationMode. rebuild swaps in a fresh panel on the parent saved
 * by createControl, so createControl must have run first.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

public class PopulationWizardPage extends ContextWizardPage<AgentCreationModel> {

    private PopulationPanel pageContent;
    private Composite parentComposite;

    public PopulationWizardPage(AgentCreationModel model) {
        super(model, UiStrings.populationPageTitle, UiStrings.populationPageTitle, null);
    }

    @Override
    public void createControl(Composite parent) {
        parentComposite = parent;
        pageContent = new PopulationPanel(parent, this, getModel().creationMode.get() == ModelType.POPULATION);
        setControl(pageContent);
    }

    @Override
    public boolean isPageValid() {
        // Before the panel exists, the page counts as valid.
        return pageContent == null ? true : !pageContent.hasErrors();
    }

    @Override
    public void rebuild() {
        super.rebuild();
        // Unless keepContent is set, the old panel's content is reset before the panel is
        // disposed.
        if (!getModel().keepContent.get()) {
            pageContent.resetContent();
        }
        pageContent.dispose();
        pageContent = new PopulationPanel(parentComposite, this, getModel().creationMode.get() == ModelType.POPULATION);
        setControl(pageContent);
        pageContent.refresh();
        parentComposite.layout();
    }

    @Override
    public void dispose() {
        super.dispose();
        pageContent.dispose();
    }

    @Override
    public boolean isPageComplete() {
        if (!isPageValid()) {
            return false;
        }
        return super.isPageComplete();
    }

    @Override
    public IWizardPage getNextPage() {
        switch (getModel().creationMode.get()) {
            case POPULATION:
                return super.getPage(SettingsWizardPage.class);
            case SINGLE_AGENT:
                return super.getPage(ModelWizardPage2.class);
            // When only an agent type is created there is no following page, so this returns null.
            case AGENT_TYPE_ONLY:
                return null;
        }
        return null;
    }

    @Override
    public void saveContent() {
        pageContent.saveContent();
    }
}
