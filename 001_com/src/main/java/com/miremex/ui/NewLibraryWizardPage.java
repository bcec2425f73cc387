package com.miremex.ui;

import com.miremex.objectmodel.elements.Model;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The name and description of a new library of a model ({@link ElementNamePanel}). The name must be a Java
 * identifier that no other element of the model has.
 */
class NewLibraryWizardPage extends WizardPage {

	private final Model model;
	private String libraryName = ""; //$NON-NLS-1$
	private ElementNamePanel panel;

	NewLibraryWizardPage(Model model) {
		super("page1"); //$NON-NLS-1$
		this.model = model;
	}

	@Override
	public void createControl(Composite parent) {
		panel = new ElementNamePanel(parent, SWT.NONE, this);
		panel.getNameText().setText(libraryName);
		panel.getNameText().selectAll();
		setTitle(UiStrings.libraryWizardTitle);
		setDescription(UiStrings.libraryPageDescription);
		setControl(panel);
	}

	public Model getModel() {
		return model;
	}

	public void setLibraryName(String libraryName) {
		this.libraryName = libraryName;
	}

	public String getLibraryName() {
		return panel.getNameText().getText().trim();
	}

	public String getLibraryDescription() {
		return panel.getDescriptionText().getText();
	}
}
