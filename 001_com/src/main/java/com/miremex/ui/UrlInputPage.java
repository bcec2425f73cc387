/*
 * Wizard page that shows a URL in a read-only text field, with a built-in default until setUrl
 * replaces it. The page reports no previous page.
 */
package com.miremex.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

class UrlInputPage extends BasePage {
	private String url;
	private Text urlText;

	protected UrlInputPage(ImageDescriptor icon) {
		super("page2", UiStrings.urlPageTitle, icon);

		// Default shown unless setUrl is called before or after the control exists.
		url = "https://pathmind.com";
		setDescription(UiStrings.urlPageDescription);
	}

	@Override
	public IWizardPage getPreviousPage() {
		// Returning null leaves this page with no previous page to go back to.
		return null;
	}

	@Override
	public void createControl(Composite parent) {
		Composite panel = LayoutUtils.createComposite(parent, 1, false);

		LayoutUtils.createLabel(panel, String.format(UiStrings.urlPageMessage), 0);

		urlText = new Text(panel, SWT.SINGLE | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		urlText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		setUrl(url);

		setControl(panel);
	}

	/**
	 * Before createControl this only stores the value, which createControl then displays.
	 */
	public void setUrl(String url) {
		this.url = url;
		if (urlText != null) {
			urlText.setText(url);
		}
	}
}
