package com.miremex.ui;

import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.support.indication.ElementNameValidation;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The name and description of a new library of a model. The name must be a Java identifier that
 * no other element of the model has.
 */
class LibraryInfoPage extends WizardPage {

	private final Model model;
	private String libraryName = ""; //$NON-NLS-1$
	private String description = ""; //$NON-NLS-1$

	LibraryInfoPage(Model model) {
		super("page1"); //$NON-NLS-1$
		this.model = model;
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		new Label(container, SWT.NONE).setText(UiStrings.libraryNameLabel);
		Text name = new Text(container, SWT.SINGLE | SWT.BORDER);
		name.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		name.setText(libraryName);
		name.selectAll();
		new Label(container, SWT.NONE).setText(UiStrings.libraryDescriptionLabel);
		Text text = new Text(container, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		GridData textData = new GridData(SWT.FILL, SWT.FILL, true, true);
		textData.heightHint = 80;
		text.setLayoutData(textData);
		name.addModifyListener(e -> {
			libraryName = name.getText().trim();
			IStatus status = ElementNameValidation.elementNameValidation(Library.class, libraryName, model);
			setErrorMessage(status.isOK() ? null : status.getMessage());
			setPageComplete(status.isOK());
		});
		text.addModifyListener(e -> description = text.getText());
		setTitle(UiStrings.libraryWizardTitle);
		setDescription(UiStrings.libraryPageDescription);
		setControl(container);
	}

	public void setLibraryName(String libraryName) {
		this.libraryName = libraryName;
	}

	public String getLibraryName() {
		return libraryName;
	}

	public String getDescription() {
		return description;
	}
}
