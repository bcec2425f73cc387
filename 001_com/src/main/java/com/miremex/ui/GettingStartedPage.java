package com.miremex.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

/**
 * Shown after the permanent licence was requested: the key comes by e-mail; meanwhile the link
 * opens the getting-started pages. The wizard can finish here.
 */
final class GettingStartedPage extends BasePage {

	public GettingStartedPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	public void createControl(Composite parent) {
		Composite container = LayoutUtils.createComposite(parent, 1, false);
		LayoutUtils.createLabel(container, UiStrings.gettingStartedText, SWT.WRAP);
		Link link = new Link(container, SWT.NONE);
		link.setText(UiStrings.gettingStartedLink == null ? "" : UiStrings.gettingStartedLink);
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				LayoutUtils.openUrl(UiStrings.gettingStartedUrl);
			}
		});
		setControl(container);
	}
}
