package com.miremex.ui;

import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.options.OptionsList;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The fields of an options list: its name (the panel's value) and its options, one per line. The
 * page is complete while the selector finds nothing wrong with them. The new list starts empty,
 * whatever list was selected in the model tree.
 */
class ModelOptionsPanel extends Composite {

	private final Text nameText;
	private final Text itemsText;

	public ModelOptionsPanel(Composite parent, int style, Model model, ModelSelector editor, WizardPage page, OptionsList options,
			String startValue) {
		super(parent, style);
		setLayout(new GridLayout(2, false));
		new Label(this, SWT.NONE).setText(UiStrings.modelWizardNameLabel);
		nameText = new Text(this, SWT.SINGLE | SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		nameText.setText(startValue == null ? "" : startValue); //$NON-NLS-1$
		new Label(this, SWT.NONE).setText(UiStrings.modelWizardItemsLabel);
		itemsText = new Text(this, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		GridData itemsData = new GridData(SWT.FILL, SWT.FILL, true, true);
		itemsData.heightHint = 120;
		itemsText.setLayoutData(itemsData);
		Runnable update = () -> {
			String error = ModelSelector.check(model, getValue(), getItems());
			page.setErrorMessage(error);
			page.setPageComplete(error == null);
		};
		nameText.addModifyListener(e -> update.run());
		itemsText.addModifyListener(e -> update.run());
		page.setPageComplete(false);
	}

	/** The name entered. */
	public String getValue() {
		return nameText.getText().trim();
	}

	/** The options entered, separated by line breaks, spaces or commas. */
	public String getItems() {
		return itemsText.getText();
	}
}
