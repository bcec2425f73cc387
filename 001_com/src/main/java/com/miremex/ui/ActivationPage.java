package com.miremex.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Shown after the evaluation request was sent: the key comes by e-mail, and Next leads to the page
 * it is pasted into.
 */
final class ActivationPage extends BasePage {

	public ActivationPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	public void createControl(Composite parent) {
		Composite container = LayoutUtils.createComposite(parent, 1, false);
		LayoutUtils.createLabel(container, UiStrings.activationPageText, SWT.WRAP);
		setControl(container);
	}
}
