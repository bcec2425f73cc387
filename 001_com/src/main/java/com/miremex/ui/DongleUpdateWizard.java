/*
 * Asks for an update file on one page. On finish it streams the file to the dongle through an
 * UpdateWriter command run on a newly opened DongleDriver. A failure to read the file or to reach
 * the dongle is shown as the page's error and keeps the wizard open. On success the licence state
 * in LicenseManager is reset and a confirmation dialog is shown.
 */
package com.miremex.ui;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;

import com.miremex.internal.dongle.DongleException;
import com.miremex.internal.dongle.executable.UpdateWriter;

/**
 * Writes a licence update the vendor sent (a file made for this dongle) onto the licence dongle;
 * the licence is then read anew from it.
 */
public class DongleUpdateWizard extends Wizard {

	private UpdateFilePage filePage;

	public DongleUpdateWizard() {
		setWindowTitle(ActionStrings.DONGLE_UPDATE);
	}

	@Override
	public void addPages() {
		filePage = new UpdateFilePage();
		addPage(filePage);
	}

	@Override
	public boolean performFinish() {
		File updateFile = new File(filePage.getPath());
		try (InputStream in = new FileInputStream(updateFile)) {
			// Locks on the DongleDriver class, so this write does not run at the same time as
			// other code that synchronizes on the same class to use the dongle.
			synchronized (DongleDriver.class) {
				DongleDriver.open(ChannelSession.DEFAULT_CHANNEL).run(new UpdateWriter(in));
			}
		} catch (DongleException | IOException e) {
			filePage.setErrorMessage(e.getMessage());
			return false;
		}
		LicenseManager.resetLicenseState();
		MessageDialog.openInformation(getShell(), ActionStrings.DONGLE_UPDATE, UiStrings.dongleUpdateDone);
		return true;
	}

	/** The page that takes the update file. */
	private static final class UpdateFilePage extends WizardPage {

		private Text pathText;

		UpdateFilePage() {
			super("update", ActionStrings.DONGLE_UPDATE, null); //$NON-NLS-1$
			setPageComplete(false);
		}

		@Override
		public void createControl(Composite parent) {
			Composite container = LayoutUtils.createComposite(parent, 2, false);
			// A null label or button text falls back to a plain default, because SWT rejects null
			// text in setText.
			LayoutUtils.createLabel(container, UiStrings.dongleUpdateFileLabel == null ? "" : UiStrings.dongleUpdateFileLabel, SWT.NONE) //$NON-NLS-1$
					.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			pathText = new Text(container, SWT.BORDER);
			pathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			// The page is complete only while the trimmed text names an existing regular file. A
			// directory or a missing path leaves Finish disabled.
			pathText.addModifyListener(e -> setPageComplete(new File(getPath()).isFile()));
			Button browse = new Button(container, SWT.PUSH);
			browse.setText(UiStrings.browse == null ? "..." : UiStrings.browse); //$NON-NLS-1$
			browse.addListener(SWT.Selection, e -> {
				String path = new FileDialog(getShell(), SWT.OPEN).open();
				if (path != null) {
					pathText.setText(path);
				}
			});
			setControl(container);
		}

		String getPath() {
			return pathText.getText().trim();
		}
	}
}
