package com.miremex.ui;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;

/**
 * A wizard page on the model of its values: its input is valid when the model's values are.
 */
public abstract class BaseWizardPage<T extends ConfigurableElement> extends WizardPage {

	private final T model;

	protected BaseWizardPage(T model) {
		super(""); //$NON-NLS-1$
		this.model = model;
	}

	public T getModel() {
		return model;
	}

	public boolean isInputValid() {
		return model.isValid();
	}

	/** Whether the page leads to a next page. */
	public abstract boolean canGoToNextPage();

	@Override
	public boolean canFlipToNextPage() {
		return canGoToNextPage() && super.canFlipToNextPage();
	}

	/** Releases what the page made besides its controls. */
	public abstract void disposePage();

	@Override
	public void dispose() {
		disposePage();
		super.dispose();
	}

	/** Carries out the page's values when the wizard finishes. */
	public abstract void performFinish();

	/** A listener that lets the user choose a file, whose path then becomes the text's. */
	protected SelectionListener createBrowseListener(Text text) {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(text.getShell());
				dialog.setFileName(text.getText());
				String path = dialog.open();
				if (path != null) {
					text.setText(path);
				}
			}
		};
	}
}
