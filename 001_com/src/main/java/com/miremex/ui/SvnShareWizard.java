/*
 * Keeps the repository URL and folder name that the page's two fields edit. Each edit trims the
 * text into them and sets the page's completeness from canFinish. Finishing parses the URL and
 * passes the model folder, URL, name and a message formatted with the model's name to
 * SvnAccess.share, keeping the returned URL. An SVNException shows an error dialog and keeps the
 * wizard open.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.Model;

import java.io.File;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;

/**
 * Shares a model in a Subversion repository: the model's folder becomes the folder of the given
 * name under the repository URL, with all its files committed, and stays a working copy of it.
 */
public class SvnShareWizard extends Wizard {

	private final Model model;
	/**
	 * Starts empty, so canFinish is false until a URL is typed, while the folder name starts as
	 * the model's name.
	 */
	private String repositoryUrl = ""; //$NON-NLS-1$
	private String folderName;
	private SVNURL sharedUrl;

	public SvnShareWizard(Model model) {
		this.model = model;
		this.folderName = model.getName();
		setWindowTitle(UiStrings.svnShareTitle);
	}

	@Override
	public void addPages() {
		addPage(new SharePage());
	}

	public void setRepositoryUrl(String repositoryUrl) {
		// Trimming makes a URL of only spaces count as empty in canFinish.
		this.repositoryUrl = repositoryUrl.trim();
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName.trim();
	}

	/** The URL of the model's folder in the repository once shared; null before. */
	public SVNURL getSharedUrl() {
		return sharedUrl;
	}

	@Override
	public boolean canFinish() {
		return !repositoryUrl.isEmpty() && !folderName.isEmpty();
	}

	@Override
	public boolean performFinish() {
		try {
			// parseURIEncoded throws SVNException for a malformed URL, so a bad URL reaches the
			// same error dialog as a failed share.
			sharedUrl = SvnAccess.getInstance().share(new File(model.getModelFolder()), SVNURL.parseURIEncoded(repositoryUrl),
					folderName, String.format(UiStrings.svnShareMessage, model.getName()));
			return true;
		} catch (SVNException e) {
			SvnCredentialsDialog.showError(getShell(), e);
			// False keeps the wizard open, so the user can correct the URL or name and try again.
			return false;
		}
	}

	private class SharePage extends WizardPage {

		SharePage() {
			super("share"); //$NON-NLS-1$
			setTitle(UiStrings.svnShareTitle);
			setDescription(UiStrings.svnShareDescription);
		}

		@Override
		public void createControl(Composite parent) {
			Composite container = new Composite(parent, SWT.NONE);
			container.setLayout(new GridLayout(2, false));
			Text url = field(container, UiStrings.svnShareUrlLabel, repositoryUrl);
			// The listener is added after field() has set the initial text, so that setText does
			// not run it.
			url.addModifyListener(e -> {
				setRepositoryUrl(url.getText());
				setPageComplete(canFinish());
			});
			Text name = field(container, UiStrings.svnShareNameLabel, folderName);
			name.addModifyListener(e -> {
				setFolderName(name.getText());
				setPageComplete(canFinish());
			});
			// Needed because the listeners have not run yet; for example, the empty initial URL
			// leaves Finish disabled.
			setPageComplete(canFinish());
			setControl(container);
		}

		private Text field(Composite container, String label, String value) {
			new Label(container, SWT.NONE).setText(label);
			Text text = new Text(container, SWT.SINGLE | SWT.BORDER);
			text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			text.setText(value == null ? "" : value); //$NON-NLS-1$
			return text;
		}
	}
}
