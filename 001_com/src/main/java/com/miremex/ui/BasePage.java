package com.miremex.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A page of the licence and new-model wizards. Its text fields and combos are checked by their
 * validators whenever they change: the first one that fails gives the page's error message and
 * keeps the page from completing.
 */
public abstract class BasePage extends WizardPage {

	/** Checks a field of the page; its message is shown while the field is not valid. */
	protected abstract static class TextValidator {

		private final String errorMessage;

		protected TextValidator(String errorMessage) {
			this.errorMessage = errorMessage;
		}

		public abstract boolean isValid();

		public String getErrorMessage() {
			return errorMessage;
		}
	}

	private final List<TextValidator> validators = new ArrayList<>();

	protected BasePage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	/** Whether the wizard may finish on this page: when the page is complete. */
	public boolean canFinish() {
		return isPageComplete();
	}

	protected Text createValidatedText(Composite parent, int style, String text, TextValidator validator) {
		Text field = new Text(parent, style);
		if (text != null) {
			field.setText(text);
		}
		validators.add(validator);
		field.addModifyListener(e -> updatePageStatus());
		return field;
	}

	protected Combo createValidatedCombo(Composite parent, int style, TextValidator validator) {
		Combo combo = new Combo(parent, style);
		validators.add(validator);
		combo.addModifyListener(e -> updatePageStatus());
		return combo;
	}

	/** Whether every field of the page is valid. */
	public boolean isValid() {
		for (TextValidator validator : validators) {
			if (!validator.isValid()) {
				return false;
			}
		}
		return true;
	}

	/** Shows the message of the first validator that fails, or none, and completes the page accordingly. */
	protected void updatePageStatus() {
		for (TextValidator validator : validators) {
			if (!validator.isValid()) {
				setErrorMessage(validator.getErrorMessage());
				setPageComplete(false);
				return;
			}
		}
		setErrorMessage(null);
		setPageComplete(true);
	}

	/** A port number: an integer from 1 to 65535. */
	protected static boolean isValidPort(String text) {
		try {
			int port = Integer.parseInt(text.trim());
			return port > 0 && port <= 65535;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
