/*
 * Wizard page that shows the statuses of a CloudPublishModel and decides where the wizard goes
 * next from its flags. updateMessage shows the first ERROR status as an error, or otherwise joins
 * all status messages into one warning. isPageComplete blocks on any error. The page content is a
 * CloudLoginPanel that is refreshed each time the page is shown.
 */
package com.miremex.ui;

import java.util.Optional;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public class ValidationPage extends WizardPage implements ElementHolder {

	private final CloudPublishModel validation;
	private CloudLoginPanel pageContent;
	
	ValidationPage(CloudPublishModel validation) {
		super(UiStrings.validationPageTitle);
		this.validation = validation;
		setTitle(UiStrings.validationPageTitle);
		updateMessage();
	}

	public void updateMessage() {
		if (!validation.getStatuses().isEmpty()) {
			Optional<IStatus> firstError = validation.getStatuses().stream().filter(s -> s.getSeverity() == IStatus.ERROR).findFirst();
			if (firstError.isPresent()) {
				setMessage(firstError.get().getMessage(), IMessageProvider.ERROR);
			} else {
				// All statuses are joined, not just warnings. For example, statuses "A" (warning)
				// and "B" (info) give "A\nB", shown as a warning.
				StringBuffer sb = new StringBuffer();
				validation.getStatuses().forEach(s -> {
					sb.append(sb.length() == 0 ? "" : "\n").append(s.getMessage());
				});
				setMessage(sb.toString(), IMessageProvider.WARNING);
			}
		} else {
			setMessage("");
		}
	}
	
	public CloudPublishModel getValidator() {
		return validation;
	}

	@Override
	public void createControl(Composite parent) {
		pageContent = new CloudLoginPanel(this, parent);
		setControl(pageContent);
	}

	@Override
	public boolean isModified() {
		return false;
	}
	
	@Override
	public void saveChanges() {
	}

	@Override
	public void discardChanges() {
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		pageContent.refresh();
	}

	@Override
	public IWizardPage getNextPage() {
		if (validation.inProgress.getValue().booleanValue() &&
			getValidator().publishModel.getValue().booleanValue()) {
			return getPage(CloudPublishPage.class);
		}
		if (getValidator().uploadSources.getValue().booleanValue()) {
			return getPage(CloudLoginPage.class);
		}
		return null;
	}
	
	@Override
	public boolean isPageComplete() {
		if (getValidator().getStatuses().stream().anyMatch(s -> s.getSeverity() == IStatus.ERROR)) {
			return false;
		}
		// Apart from error statuses, the page is complete only when an in-progress run has a
		// non-blank loginError, or when cloudModel is set.
		if ((validation.inProgress.getValue().booleanValue() && validation.loginError.getValue() != null && !validation.loginError.getValue().trim().isEmpty()) ||
			validation.cloudModel.getValue() != null) {
			return true;
		}
		return false;
	}
	
	@Override
	public ConfigurableElement getElement() {
		return getValidator();
	}

}
