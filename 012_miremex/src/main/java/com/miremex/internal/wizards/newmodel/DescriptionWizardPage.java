/*
 * Wraps a DescriptionComposite in a wizard page that starts incomplete and returns the entered
 * text. The composite marks the page complete once its checks pass. createControl must run before
 * setVisible or getDescriptionText, because both use the composite it creates.
 */
package com.miremex.internal.wizards.newmodel;

import com.miremex.ui.DialogMessages;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public class DescriptionWizardPage extends WizardPage {

    private final String initialText;
    private DescriptionComposite descriptionComposite;


    protected DescriptionWizardPage(String pageName, String initialText) {
        super(pageName);
        this.initialText = initialText;
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible){
            descriptionComposite.setFocus();
        }
        super.setVisible(visible);
    }

    @Override
    public void createControl(Composite parent) {
        setPageComplete(false);
        setControl(descriptionComposite =new DescriptionComposite(parent, this, initialText, 4));
        setTitle(DialogMessages.DESCRIPTION_PAGE_TITLE);
        setDescription(DialogMessages.DESCRIPTION_PAGE_DESCRIPTION);
        descriptionComposite.setFocus();
    }

    public String getDescriptionText(){
        return descriptionComposite.getDescription();
    }
}
