/*
 * Runs a single-page wizard that collects conversion settings for a CAD drawing through a
 * ConvertPage and exposes them via getModel. performFinish requires at least one name and a data
 * source, and asks for confirmation when the page's timestamp value reaches 30000. Only after
 * these checks pass does it replace the model with the page's state.
 */
package com.miremex.ui;

import com.miremex.actions.convert.ConvertToMarkupAlertDialog;
import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing;
import com.miremex.util.ErrorHandlingUtils;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.Wizard;

public class ConvertToMarkupWizard extends Wizard {
	private ConvertPage page;
	private CADDrawing drawing;
	private ObservableState model;
	/**
	 * Inclusive limit: a value of exactly 30000 already triggers the confirmation dialog.
	 */
	private final int ALERT_THRESHOLD = 30000;

	public ConvertToMarkupWizard(CADDrawing drawing){
		this.drawing = drawing;

		this.model = new ObservableState();
	}

	@Override
	public boolean performFinish() {
	    // Each failed check shows an error dialog and returns false, which keeps the wizard open.
	    if (this.page.getState().names.getValue().isEmpty()) {
            ErrorHandlingUtils.showErrorDialog(UiStrings.noNamesSelectedError);
            return false;
        }

	    if (this.page.getState().dataSource.getValue() == null) {
            ErrorHandlingUtils.showErrorDialog(UiStrings.noDataSourceError);
            return false;
        }

		long timeout = this.page.getState().timestamp.getValue();
		// ask the user to confirm when the value reaches the alert threshold
		if(timeout >= ALERT_THRESHOLD){
			ConvertToMarkupAlertDialog dialog = new ConvertToMarkupAlertDialog(timeout);
			// Cancel stops the finish and keeps the wizard open.
			if(dialog.open() == Window.CANCEL){
				return false;
			}
		}
		// Before a successful finish, getModel returns the ObservableState created in the
		// constructor, which is also the one handed to ConvertPage.
		this.model = this.page.getState();
		return true;
	}

	@Override
	public void addPages() {
		super.addPages();
		this.setWindowTitle(UiStrings.convertToMarkupTitle);
		// page is created only here, so performFinish depends on addPages having run first.
		this.page = new ConvertPage(this.model, this.drawing);
		this.addPage(this.page);
	}

	public ObservableState getModel(){
		return this.model;
	}

}
