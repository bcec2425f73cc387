/*
 * Final wizard page with one name field bound to the model's name value, a Browse button, and an
 * error icon shown while the input is invalid. Each edit writes the text to the model, then
 * refreshes the icon and the wizard buttons. isPageComplete uses the same validity check.
 */
package com.miremex.ui;

import com.miremex.components.ImageConstants;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ValidatedTextPage extends BaseWizardPage<TextWizardModel> {

    private Composite container;
    private Text nameField;
    private Button checkButton;
    private Label errorLabel;

    protected ValidatedTextPage(TextWizardModel model) {
        super(model);
        setTitle(UiStrings.validatedTextPageTitle);
    }

    @Override
    public void createControl(Composite parent) {

        container = new Composite(parent, SWT.NONE);
        FormLayout layout = new FormLayout();
        container.setLayout(layout);

        Label label = new Label(container, SWT.NONE);
        label.setText(ButtonStrings.nameLabel);

        nameField = new Text(container, SWT.BORDER | SWT.SINGLE);
        // The text is set before the modify listener is added, so this first set does not run the
        // listener, which reads errorLabel before it exists.
        nameField.setText(getModel().name.getValue());
        nameField.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent modifyevent) {
                // The model is updated first, so the validity check and the button update that
                // follow both see the new text.
                getModel().name.setValue(nameField.getText());
                errorLabel.setVisible(!isInputValid());
                getWizard().getContainer().updateButtons();
            }
        });

        checkButton = new Button(container, SWT.PUSH);
        // The listener comes from the base page and is handed the name field.
        checkButton.addSelectionListener(createBrowseListener(nameField));
        checkButton.setText(ButtonStrings.browse);

        errorLabel = new Label(container, SWT.NONE);
        errorLabel.setImage(ImageConstants.ERROR_DECORATOR);
        errorLabel.setToolTipText(UiStrings.invalidValueTooltip);
        // The icon's initial visibility matches the initial model value.
        errorLabel.setVisible(!isInputValid());

        FormData data;

        data = new FormData();
        data.top = new FormAttachment(nameField, 0, SWT.CENTER);
        data.left = new FormAttachment(0, 10);
        label.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(label, 10);
        data.right = new FormAttachment(checkButton, -10);
        nameField.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(nameField, 0, SWT.CENTER);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        checkButton.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 10);
        // The icon sits right after the label, at the same top as the field, so it shows at the
        // field's left edge.
        data.left = new FormAttachment(label);
        errorLabel.setLayoutData(data);

        setControl(container);
    }

    @Override
    public boolean canGoToNextPage() {
        // This page never leads further; getNextPage also returns null.
        return false;
    }

    @Override
    public void disposePage() {
    }

    @Override
    public void performFinish() {
    }

    @Override
    public IWizardPage getNextPage() {
        return null;
    }

    @Override
    public boolean isPageComplete() {
        return isInputValid();
    }
}
