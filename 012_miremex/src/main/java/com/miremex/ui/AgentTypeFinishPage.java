/*
 * Shows a wrapping label that summarises the agent name and the number of parameters, read from
 * the wizard model each time the page becomes visible; the page stores nothing.
 */
package com.miremex.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The last page: what the wizard is about to make.
 */
public class AgentTypeFinishPage extends AgentTypeWizardPage {

    private Label summary;

    public AgentTypeFinishPage(AgentTypeWizardModel wizardModel) {
        super("agentTypeFinish", Messages.AgentTypeFinishPage_Title, wizardModel); //$NON-NLS-1$
    }

    @Override
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new FillLayout());
        summary = new Label(composite, SWT.WRAP);
        setControl(composite);
    }

    @Override
    public void setVisible(boolean visible) {
        // The text is rebuilt on each showing rather than in createControl, so it reflects the
        // model as it is then: name "Truck" with 3 parameters shows "Truck: 3 " followed by the
        // parameters label.
        if (visible) {
            summary.setText(wizardModel.agentName.getValue() + ": " + wizardModel.parameters.getValue().size() + " "
                    + Messages.AgentTypeWizard_ParametersLabel);
        }
        super.setVisible(visible);
    }

    @Override
    public void storeValues() {
        // shows the model only
    }
}
