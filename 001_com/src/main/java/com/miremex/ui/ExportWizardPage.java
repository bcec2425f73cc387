package com.miremex.ui;

import com.miremex.objectmodel.elements.library.Library;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The page of the library export: the library's {@link LibraryExportComposite}.
 */
public class ExportWizardPage extends WizardPage {

	private final Library library;
	private LibraryExportComposite composite;

	public ExportWizardPage(Library library) {
		super("LibraryExport"); //$NON-NLS-1$
		this.library = library;
		setTitle(library.getName());
	}

	@Override
	public void createControl(Composite parent) {
		composite = new LibraryExportComposite(parent, SWT.NONE, this, library);
		setControl(composite);
	}

	LibraryExportComposite getComposite() {
		return composite;
	}
}
