package com.miremex.ui;

import com.miremex.objectmodel.elements.Model;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;

/**
 * The export-to-cloud wizard on the publish model of a model: the validation page (the model's
 * statuses, sign-in and the cloud model to upload to), the publish page (description and tags of a
 * new published model) and the page of the sources to upload. The export reads the publish model
 * (its export request) once the wizard is finished.
 */
public class ExportToCloudData extends Wizard {

	private final CloudPublishModel exportRequest;

	public ExportToCloudData(Model model, List<IStatus> statuses) {
		this.exportRequest = new CloudPublishModel(model, statuses);
		setWindowTitle(UiStrings.exportToCloudTitle);
	}

	public CloudPublishModel getExportRequest() {
		return exportRequest;
	}

	@Override
	public void addPages() {
		addPage(new ValidationPage(exportRequest));
		addPage(new CloudPublishPage(exportRequest));
		addPage(new CloudLoginPage(exportRequest));
	}

	@Override
	public void setContainer(IWizardContainer container) {
		super.setContainer(container);
		if (container instanceof WizardDialog dialog) {
			dialog.addPageChangingListener(this::pageChanging);
		}
	}

	private void pageChanging(PageChangingEvent event) {
		if (event.getCurrentPage() instanceof ElementHolder<?> current) {
			current.onLeave();
		}
		if (event.getTargetPage() instanceof ElementHolder<?> target) {
			target.onEnter();
		}
	}

	@Override
	public boolean performFinish() {
		for (IWizardPage page : getPages()) {
			if (page instanceof ElementHolder<?> holder && holder.isApplicable()) {
				holder.applyChanges();
			}
		}
		return true;
	}

	@Override
	public boolean performCancel() {
		for (IWizardPage page : getPages()) {
			if (page instanceof ElementHolder<?> holder) {
				holder.discardChanges();
			}
		}
		return true;
	}
}
