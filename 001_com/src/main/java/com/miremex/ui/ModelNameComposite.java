package com.miremex.ui;

import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The name of a model on a page: a name a file can have and no other open model has (the model's own
 * name stays allowed); the page shows an error and doesn't complete otherwise.
 */
class ModelNameComposite extends Composite {

	private final WizardPage page;
	private final Text nameText;
	private Model model;

	ModelNameComposite(Composite parent, int style, WizardPage page) {
		super(parent, style);
		this.page = page;
		setLayout(new GridLayout(2, false));
		new Label(this, SWT.NONE).setText(Messages.modelNameLabel);
		nameText = new Text(this, SWT.SINGLE | SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		nameText.addModifyListener(e -> {
			String name = nameText.getText().trim();
			boolean valid = model != null && name.equals(model.getName()) || ModelNamePage.isValidName(MiremexWorkspace.getWorkspace(), name);
			page.setErrorMessage(valid ? null : Messages.invalidModelNameError);
			page.setPageComplete(valid);
		});
	}

	/** The model named, whose own name is allowed. */
	void setModel(Model model) {
		this.model = model;
	}

	Text getTextControl() {
		return nameText;
	}
}
