/*
 * Wizard page that shows the cloud publish settings held in a CloudPublishModel, stays incomplete
 * while a publish is running, and moves on to the login page only when sources are to be uploaded.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public class CloudPublishPage extends WizardPage implements ElementHolder {

    private final CloudPublishModel model;

    protected CloudPublishPage(CloudPublishModel model) {
        super(UiStrings.cloudPublishPageTitle);
        this.model = model;
        setTitle(UiStrings.cloudPublishPageTitle);
    }

    public void createControl(Composite parent) {
        Composite cTop = new PageContent(this, parent);
        setControl(cTop);
    }

    @Override
    public boolean isApplicable() {
        return true;
    }

    @Override
    public void onEnter() {
    }

    @Override
    public void onLeave() {
    }

    public CloudPublishModel getModel() {
        return model;
    }

    @Override
    public boolean isPageComplete() {
        // The page is incomplete only when all three hold: inProgress is true, publishModel is
        // true and errors is empty. In every other case the warning is cleared.
        if (model.inProgress.getValue() && model.publishModel.getValue() &&
                model.errors.getValue().isEmpty()) {
            setMessage(UiStrings.cloudPublishIncompleteMessage, WARNING);
            return false;
        }

        setMessage(null);
        return true;
    }

    @Override
    public IWizardPage getNextPage() {
        // When uploadSources is false there is no next page, so the wizard cannot advance from
        // here.
        if (getModel().uploadSources.getValue()) {
            return findPage(CloudLoginPage.class);
        }

        return null;
    }

    @Override
    public ConfigurableElement getPageModel() {
        return getModel();
    }

}
