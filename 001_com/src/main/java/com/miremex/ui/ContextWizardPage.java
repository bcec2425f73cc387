package com.miremex.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;

/**
 * A wizard page working on the wizard's shared context (the data the pages fill in together). It
 * is refreshed each time it is shown, and finds the other pages of its wizard by their class.
 */
public abstract class ContextWizardPage<T> extends WizardPage {

	private final T context;

	protected ContextWizardPage(T context, String pageName) {
		super(pageName);
		this.context = context;
	}

	protected ContextWizardPage(T context, String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
		this.context = context;
	}

	public T getContext() {
		return context;
	}

	public T getModel() {
		return context;
	}

	/** Whether the values of the page are valid; the pages that check their values override it. */
	public boolean isPageValid() {
		return true;
	}

	public boolean hasErrors() {
		return false;
	}

	public boolean isInvalid() {
		return false;
	}

	/** Shows the context's current values and updates the wizard's buttons. */
	public void refresh() {
		refreshContent();
		updateButtons();
	}

	/** Updates the wizard's buttons, when the wizard shows a page. */
	public void updateButtons() {
		if (getContainer() != null && getContainer().getCurrentPage() != null) {
			getContainer().updateButtons();
		}
	}

	public void refreshContent() {
	}

	public void reload() {
		refresh();
	}

	/** Builds the page's controls anew when the context changed what the page shows. */
	public void rebuild() {
	}

	/** Called each time the page is shown. */
	public void onShow() {
		refresh();
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			onShow();
		}
	}

	/** Writes the page's values into the context. */
	public void saveContent() {
	}

	public void applyChanges() {
		saveContent();
	}

	/** The page of the given class in this page's wizard, null if it has none. */
	protected <P extends IWizardPage> P getPage(Class<P> pageClass) {
		return ElementHolder.pageOf(getWizard(), pageClass);
	}

	protected <P extends IWizardPage> P findPage(Class<P> pageClass) {
		return getPage(pageClass);
	}
}
