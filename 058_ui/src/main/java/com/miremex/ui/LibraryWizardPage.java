package com.miremex.ui;

import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.library.OMLibrary;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Single page wrapping a LibraryExportComposite for the given library. The getters delegate to that
 * composite, so they work only after createControl has run.
 */
class LibraryWizardPage extends WizardPage {

	private LibraryExportComposite libraryControl;
	private OMLibrary library;

	public LibraryWizardPage(OMLibrary library) {

		super("page1"); //$NON-NLS-1$

		this.library = library;
	}

	@Override
	public void createControl(Composite parent) {

		libraryControl = new LibraryExportComposite(parent, SWT.NONE, this, (Library) library);
		setControl(libraryControl);
		
		setTitle(Messages.libraryPageTitle);
		setDescription(Messages.libraryPageDescription);
	}

	public String getLibraryText() {
		return libraryControl.getPath();
	}

	public Object getItem(Integer index) {
		return libraryControl.getOption(index);
	}

	public boolean isValidEntry() {
		return libraryControl.isCheckboxSelected();
	}
}
