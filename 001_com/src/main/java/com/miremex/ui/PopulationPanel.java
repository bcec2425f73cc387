package com.miremex.ui;

import com.miremex.objectmodel.support.indication.ValidationUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The name of the population (or of the single agent) in the parent agent type, and the
 * population's size.
 */
public class PopulationPanel extends Composite {

	private final PopulationWizardPage page;
	private final Text nameText;
	private Text sizeText;

	public PopulationPanel(Composite parent, PopulationWizardPage page, boolean population) {
		super(parent, SWT.NONE);
		this.page = page;
		setLayout(new GridLayout(2, false));
		new Label(this, SWT.NONE).setText(population ? UiStrings.populationNameLabel : UiStrings.agentNameLabel);
		nameText = new Text(this, SWT.SINGLE | SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		if (population) {
			new Label(this, SWT.NONE).setText(UiStrings.populationSizeLabel);
			sizeText = new Text(this, SWT.SINGLE | SWT.BORDER);
			sizeText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
		refresh();
		nameText.addModifyListener(e -> changed());
		if (sizeText != null) {
			sizeText.addModifyListener(e -> changed());
		}
	}

	private void changed() {
		page.updateButtons();
	}

	/** Shows the model's name and size. */
	public void refresh() {
		nameText.setText(page.getModel().className.getValue());
		if (sizeText != null) {
			sizeText.setText(String.valueOf(page.getModel().populationSize.getValue()));
		}
	}

	/** Gives the model back its offered name and size. */
	public void resetContent() {
		page.getModel().className.refresh();
		page.getModel().populationSize.refresh();
	}

	/** Whether the name is no free identifier in the parent agent type, or the size no positive number. */
	public boolean hasErrors() {
		if (page.getModel().getParentClass() != null
				&& !ValidationUtils.validateName(page.getModel().getParentClass(), nameText.getText().trim()).isOK()) {
			return true;
		}
		return sizeText != null && size() <= 0;
	}

	private int size() {
		try {
			return Integer.parseInt(sizeText.getText().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void saveContent() {
		page.getModel().className.setValue(nameText.getText().trim());
		if (sizeText != null && size() > 0) {
			page.getModel().populationSize.setValue(size());
		}
	}
}
