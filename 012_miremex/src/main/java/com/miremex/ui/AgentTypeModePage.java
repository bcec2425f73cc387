/*
 * Edits the new type's name in one text field, which starts from the wizard model's name, and
 * copies the field back on storeValues. Each edit marks the page complete only while the text is a
 * Java identifier.
 */
package com.miremex.ui;

import javax.lang.model.SourceVersion;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The name of the new agent type.
 */
public class AgentTypeModePage extends AgentTypeWizardPage {

    private Text nameText;

    public AgentTypeModePage(AgentTypeWizardModel wizardModel) {
        super("agentTypeMode", Messages.AgentTypeModePage_Title, wizardModel); //$NON-NLS-1$
    }

    @Override
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        new Label(composite, SWT.NONE).setText(Messages.AgentTypeWizard_NameLabel);
        nameText = new Text(composite, SWT.BORDER);
        nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        nameText.setText(wizardModel.agentName.getValue());
        // This runs only on edits, so the starting name is not checked here. Examples: "Truck1"
        // passes, while "1Truck", "my truck" and the empty text fail.
        nameText.addModifyListener(e -> setPageComplete(SourceVersion.isIdentifier(nameText.getText())));
        setControl(composite);
    }

    @Override
    public void storeValues() {
        // The field is null before createControl, and storing then keeps the model's name.
        if (nameText != null) {
            wizardModel.agentName.setValue(nameText.getText());
        }
    }
}
