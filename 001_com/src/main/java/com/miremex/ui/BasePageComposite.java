/*
 * Base SWT composite for a wizard page's contents: it keeps the owning page and uses itself as the
 * container that createContents fills.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

abstract class BasePageComposite<T extends IWizardPage> extends Composite {

	T page;
	Composite container;

	BasePageComposite(Composite parent, T page) {
		super(parent, SWT.NONE);
		this.page = page;
		container = this;
	}

	protected abstract void createContents();

}
