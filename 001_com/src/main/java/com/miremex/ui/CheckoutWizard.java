package com.miremex.ui;

import com.miremex.ImageManager;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.osgi.framework.FrameworkUtil;
import org.tmatesoft.svn.core.SVNException;

/**
 * Checks model folders out of a Subversion repository: the first page chooses one of the known
 * repositories, the second the folders in it and the local folder they go to (each into a folder
 * of its own name there).
 */
public class CheckoutWizard extends Wizard {

	public static final ImageDescriptor licenseImage = ImageManager.getInstance(FrameworkUtil.getBundle(CheckoutWizard.class))
			.findImage("SvnRepository", ImageManager.ImageType.OBJECT); //$NON-NLS-1$

	private final LicenseSelectionPage repositoryPage = new LicenseSelectionPage("repository", ActionText.selectRepositoryMessage, licenseImage); //$NON-NLS-1$
	private final SvnRepositorySelectionPage foldersPage = new SvnRepositorySelectionPage("folders", ActionText.selectRepositoryMessage, licenseImage); //$NON-NLS-1$
	private SvnRepository[] selectedRepositories = new SvnRepository[0];

	public CheckoutWizard() {
		setNeedsProgressMonitor(true);
	}

	@Override
	public void addPages() {
		addPage(repositoryPage);
		addPage(foldersPage);
	}

	/** The repository chosen on the first page: the second shows its folders. */
	public void setSelectedLicense(SvnRepositoryImpl repository) {
		foldersPage.setSelectedRepository(repository);
	}

	/** The folders chosen on the second page. */
	public void setSelectedRepositories(SvnRepository[] repositories) {
		selectedRepositories = repositories;
	}

	/** The page after the given one (the flag: its use is in no file; the pages follow in order). */
	public IWizardPage findNextPage(IWizardPage page, boolean flag) {
		return getNextPage(page);
	}

	@Override
	public boolean canFinish() {
		return foldersPage.isPageComplete();
	}

	@Override
	public boolean performFinish() {
		foldersPage.saveSettings();
		try {
			for (SvnRepository folder : selectedRepositories) {
				SvnAccess.getInstance().checkout(folder.getUrl(), new File(foldersPage.getTargetDir(), folder.getUrl().getPath().replaceFirst(".*/", ""))); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return true;
		} catch (SVNException e) {
			foldersPage.setErrorMessage(e.getErrorMessage().getFullMessage());
			return false;
		}
	}
}
