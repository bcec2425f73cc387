package com.miremex.ui;

import com.miremex.objectmodel.elements.Model;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page for entering a model name.
 */
class ModelNameWizardPage extends WizardPage {

    /** The model */
    private Model model;

    private String initialName;

    /** Model name input */
    private ModelNameComposite nameField;

    /**
     * Constructs the wizard page
     *
     * @param model the model
     * @param initialName initial model name
     */
    public ModelNameWizardPage(Model model, String initialName) {
        // Fixed page name.
        super("page1");
        this.model = model;
        this.initialName = initialName;
    }

    /**
     * Create name field and set initial values.
     */
    public void createControl(Composite parent) {
        nameField = new ModelNameComposite(parent, SWT.NONE, this);
        nameField.setModel(model);

        Text nameText = nameField.getTextControl();
        // Selected so that typing replaces the initial name; initialName must not be null, because
        // SWT Text rejects null.
        nameText.setText(initialName);
        nameText.selectAll();

        setControl(nameField);
        setTitle(UiStrings.modelNamePageTitle);
        setDescription(UiStrings.modelNamePageDescription);
    }

    /**
     * entered model name
     * @return text of the name field
     */
    public String getEnteredName() {
        // Valid only after createControl has run; before that nameField is null.
        return nameField.getTextControl().getText();
    }
}
