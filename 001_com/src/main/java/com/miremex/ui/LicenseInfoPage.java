/*
 * A wizard page that shows the model's name and has two text fields, the licensee and the licence
 * key. It starts incomplete. Every edit of either field recomputes completeness, which holds only
 * when both trimmed values are non-blank. The getters return trimmed text and need createControl
 * to have run first, since the fields are created there.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.Model;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * The page of the model licence wizard: to whom the model is licensed and with which key. It is
 * complete when both are given.
 */
public class LicenseInfoPage extends WizardPage {

	private final Model model;
	private final String modelName;
	private Text licensee;
	private Text licenseKey;

	public LicenseInfoPage(Model model, String modelName) {
		super("licenseInfo", UiStrings.licensePageTitle, null); //$NON-NLS-1$
		this.model = model;
		this.modelName = modelName;
		setDescription(UiStrings.licensePageDescription);
		setPageComplete(false);
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		LayoutUtils.createLabel(composite, UiStrings.model);
		// The passed model name wins; the model's own name is shown only when none was passed.
		LayoutUtils.createLabel(composite, modelName != null ? modelName : model.getName());
		LayoutUtils.createLabel(composite, LicenseMessages.licenseeLabel);
		licensee = LayoutUtils.createText(composite, 1, 0);
		LayoutUtils.createLabel(composite, LicenseMessages.licenseKeyLabel);
		licenseKey = LayoutUtils.createText(composite, 1, 0);
		licensee.addModifyListener(e -> update());
		licenseKey.addModifyListener(e -> update());
		setControl(composite);
	}

	private void update() {
		// For example, a licensee of only spaces with any key leaves the page incomplete, because
		// the trimmed licensee is empty.
		setPageComplete(!getLicensee().isBlank() && !getLicenseKey().isBlank());
	}

	public String getLicensee() {
		return licensee.getText().trim();
	}

	public String getLicenseKey() {
		return licenseKey.getText().trim();
	}
}
