/*
 * Exports a reinforcement learning experiment in three pages, and the export itself runs when the
 * user leaves the first page, not at finish. getNextPage reads the chosen target and calls
 * runExport, which hands the produced zip path or URL to the matching result page; only on success
 * does the wizard move there. Finish is enabled only on a result page, and performFinish then
 * records the destination in the workspace export history keyed by experiment id. addPages must
 * run before getNextPage, runExport or getExperiment, since each of them dereferences
 * experimentPage.
 */
package com.miremex.ui;

import com.miremex.ImageManager;
import com.miremex.actions.rl.ExportRLAction;
import com.miremex.actions.rl.RLExportTarget;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.elements.experiment.RLExperiment;
import com.miremex.util.ErrorHandlingUtils;

import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

/**
 * Wizard exporting reinforcement learning experiment to external RL framework, either Bonsai or Pathmind.
 */
public class ExportRLWizard extends Wizard {
	
	private WizardPageHandler experimentPage;
	private BonsaiInfoPage zipPage;
	private UrlInputPage pathmindPage;
	private Model model;
	/**
	 * Starts as the caller's preselection, which may be null, and is overwritten from the first
	 * page each time the user presses Next.
	 */
	private @Nullable RLExportTarget exportTarget;

	public ExportRLWizard(Model model, @Nullable RLExportTarget exportTarget) {
	    this.model = model;
		this.exportTarget = exportTarget;
		// Settings live in a named section of the plugin's dialog settings, created on first use
		// so later runs find the same section.
		IDialogSettings workbenchSettings = MireMexUIPlugin.getDefault().getDialogSettings();
		IDialogSettings section = workbenchSettings.getSection("ExportRLWizard"); //$NON-NLS-1$
		if (section == null ) {
		    section = workbenchSettings.addNewSection("ExportRLWizard"); //$NON-NLS-1$
		}
		setDialogSettings(section);
		setNeedsProgressMonitor(true);
	}
	
	@Override
	public boolean performFinish() {
	    String destPath = experimentPage.getDestinationPath();
		// Only a non-null destination is recorded, so a run whose first page yields no path leaves
		// the history unchanged.
		if (destPath != null) {
	        MiremexWorkspace.getWorkspace().getSettings().addToExportHistory(experimentPage.getExperiment().getId(), destPath);
		}
		experimentPage.getPathmindExportPath();
		return true;
	}

	@Override
	public void addPages() {
		super.addPages();
		ImageDescriptor imageDescriptor = ImageManager
				.getInstance(MireMexUIPlugin.getDefault().getBundle()).findImage("icons/export_wiz_big.gif"); //$NON-NLS-1$
		setWindowTitle(Messages.exportRLWizardTitle);
		
		experimentPage = new WizardPageHandler(model, exportTarget, imageDescriptor);
		addPage(experimentPage);

		zipPage = new BonsaiInfoPage(imageDescriptor);
		addPage(zipPage);
		
		pathmindPage = new UrlInputPage(imageDescriptor);
		addPage(pathmindPage);
	}
	
	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		if (page == experimentPage) {
		    exportTarget = experimentPage.getExportTarget();
		    // Returning null here means there is no next page, so a failed or empty export keeps
		    // the user on the first page.
		    if (runExport(this.getContainer())) {
    			switch (exportTarget) {
    			case BONSAI:
    				return zipPage;
    			case PATHMIND:
    				return pathmindPage;
    			}
		    }
		}
		return null;
	}

	@Override
	public boolean canFinish() {
		IWizardPage activePage = getContainer().getCurrentPage();
		// Reaching either result page implies the export already succeeded, so finishing has
		// nothing left to export.
		if (activePage == zipPage || activePage == pathmindPage) {
			return true;
		}
		return false;
	}

	/**
	 * Runs the export for the selected target and passes its result to the matching page.
	 */
	private boolean runExport(IWizardContainer container) {
	    try {
    		boolean result = false;
    		RLExperiment experiment = experimentPage.getExperiment();
    		// Each branch turns an empty Optional into false, and the result page receives a value
    		// only when one is present.
    		switch (exportTarget) {
    		case BONSAI: {
    			Optional<String> path = ExportRLAction.exportZipForBonsai(experimentPage.getDestinationPath(), experiment, container);
    			path.ifPresent(zipPage::setPath);
    			result = path.isPresent();
    			break;
			}
    		case PATHMIND: {
    			Optional<String> url = ExportRLAction.exportToPathmind(
    					experimentPage.getPathmindExportPath(), experiment, container);
    			url.ifPresent(pathmindPage::setUrl);
    			result = url.isPresent();
    			break;
    		}
    		}
    		return result;
	    } catch (Exception e) {
	        ErrorHandlingUtils.log(e);
	    }
	    return false;
	}

	public IExperiment getExperiment() {
		return experimentPage.getExperiment();
	}
}
