/*
 * Shows a wizard page with introductory text, a link that passes a fixed website address to
 * LayoutUtils.openUrl, and a link that opens a folder on disk through PlatformInfo.openPath. The
 * folder is taken from path, which callers set with setPath before the user clicks the link, and
 * Back is disabled on this page.
 */
package com.miremex.ui;

import com.miremex.util.ErrorHandlingUtils;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

class BonsaiInfoPage extends BasePage {
	/**
	 * Null until setPath is called; clicking the folder link before that makes new File(null)
	 * throw, and the catch below only logs it.
	 */
	protected String path;
	
	protected BonsaiInfoPage(ImageDescriptor icon) {
		super("page2", UiStrings.bonsaiTitle, icon);
		setDescription(UiStrings.bonsaiDescription);
	}

	public void createControl(Composite parent) {
		Composite container = LayoutUtils.createComposite(parent, 1, false);
		
		LayoutUtils.createLabel(container, String.format(UiStrings.bonsaiIntro), SWT.NONE );

		Link website = new Link(container, SWT.NONE);
		website.setText("<a>" + "Microsoft Bonsai" + "</a>");
		website.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String bonsaiSite = "https://preview.bons.ai";
				LayoutUtils.openUrl(bonsaiSite);
			}
		});

		LayoutUtils.createLabel(container, "\n" + UiStrings.bonsaiLinkPrefix, SWT.NONE);
		Link link = new Link(container, SWT.NONE);
		link.setText("<a>" + UiStrings.openFolderText + "</a>");
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					File file = new File(path);
					// The canonical form resolves "." and ".." segments before the path is opened;
					// an IOException here is logged like any other failure.
					String canonicalPath = file.getCanonicalPath();
					com.miremex.internal.util.PlatformInfo.openPath(canonicalPath);
				} catch (Exception e2) {
					ErrorHandlingUtils.log(e2);
				}
			}
		});
		setControl(container);
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	@Override
	public IWizardPage getPreviousPage() {
		// Returning null disables Back, so the user cannot return to earlier pages from here.
		return null;
	}
}
