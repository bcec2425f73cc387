/*
 * Runs the new-model wizard. It adds a NewModelWizardPage and, when extended mode is available, a
 * DescriptionWizardPage. On finish it copies the page values into fields and builds the model
 * through ModelFactory. performFinish calls loadFromPage before anything reads those fields, so
 * the getters report the values from the last finish attempt. Subclasses can swap the page, title
 * and model through createModelPage, getDefaultTitle and createModel.
 */
package com.miremex.internal.wizards.newmodel;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.experiment.ModelTimeUnitEnum;
import com.miremex.ui.AbstractModelWizard;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.ClosableWizardPage;
import com.miremex.ui.Features;
import com.miremex.ui.ModelFactory;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.intro.MireMexIntroPart;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.PlatformUI;

/**
 * This class represents a wizard for new model.
 * 
 */
public class NewModelWizard extends AbstractModelWizard {

	protected NewModelWizardPage page;

	protected DescriptionWizardPage advancedPage;

	/** The model to be created. */
	private OMModel model;

	private String modelPath;
	
	protected String location;
	
	protected String modelName;

	private String dirName;
	
	private String modelNameCopy;
	
	private boolean advancedEnabled;
	
	private String canonicalPath;
	
	private final String locationDir;
	
	protected WorkspaceContext workspace;
	
	private boolean defaultFlag = true;
	
	protected String packageName;
	
	private ModelTimeUnitEnum timeUnit;

	/**
	 * getDefaultTitle is called during construction, so an override runs before subclass fields
	 * are initialized.
	 */
	public NewModelWizard(String location, String modelName, String packageName, boolean defaultFlag, boolean advancedEnabled, String locationDir, WorkspaceContext workspace) {
		super();
		this.location = location;
		this.modelName = modelName;
		this.defaultFlag = defaultFlag;
		this.packageName = packageName;
		this.advancedEnabled = advancedEnabled;
		this.locationDir = locationDir;
		this.workspace = workspace;
		this.setWindowTitle(getDefaultTitle());
	}
	
	public NewModelWizard(WorkspaceContext ws, String location, boolean advancedEnabled, String locationDir) {
		// Starts with no model name, an empty package and defaultFlag true.
		this(location, null, "", true, advancedEnabled, locationDir, ws);
	}

	/**
	 * Copies across names as they stand: modelPath from the page's canonical path, dirName from
	 * getDisplayTitle, modelNameCopy from getLocation. advancedEnabled is replaced by
	 * page.isComplete(), and only then is the description text read into canonicalPath.
	 */
	protected void loadFromPage() {
		modelPath = page.getCanonicalPath();
		location = page.getFolder();
		this.dirName = page.getDisplayTitle();
		this.modelNameCopy = page.getLocation();
		this.timeUnit = page.getTimeUnit();
		this.advancedEnabled = page.isComplete();
		if (advancedEnabled) {
			this.canonicalPath = advancedPage.getDescriptionText();
		}
	}
	
	@Override
	public boolean performFinish() {
		IWizardPage currentPage = getContainer().getCurrentPage();
		// A closable current page that refuses to close keeps the wizard open.
		if (currentPage instanceof ClosableWizardPage && !((ClosableWizardPage) currentPage).close()) {
			return false;
		}
		
		loadFromPage();
		
		try {
			// With advanced enabled, refused consent or any exception from the consent check keeps
			// the wizard open.
			if (isAdvancedEnabled() && !AIStatusPanel.ensureAiConsent()) {
				return false;
			}
		}
		catch (Exception e) {
			return false;
		}

		boolean opened = true;
		// A creation failure is logged and shown in an error dialog, yet finish still returns true
		// and the wizard closes; the intro is closed only after success.
		try {
			this.model = createModel();
		}
		catch (Throwable e) {
			opened = false;
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), DialogMessages.createModelErrorTitle, e.getMessage());
		}
		if (opened) {
			MireMexIntroPart.closeIntroIfActive();
		}
		return true;
	}

	@Override
	public void addPages() {
		// The main page gets showTitleAndCheck true and showTimeUnit false.
		this.page = createModelPage(workspace, location, DialogMessages.newModelTitle, DialogMessages.newModelDescription, modelName, packageName, true, false, advancedEnabled);
		this.addPage(page);
		if (Features.isExtendedModeAvailable()) {
			advancedPage = new DescriptionWizardPage(DialogMessages.descriptionPageTitle, locationDir);
			this.addPage(advancedPage);
		}
	}
	
	public IWizardPage getStartingPage() {
		// Uses the flag given at construction, because loadFromPage replaces it only on finish.
		if (advancedEnabled) {
			return advancedPage;
		} else {
			return page;
		}
	}
	
	protected NewModelWizardPage createModelPage(WorkspaceContext workspace, String location, String pageTitle, String description, String modelName, String packageName, boolean showTitleAndCheck, boolean showTimeUnit, boolean advEnabled) {
		return new NewModelWizardPage(workspace, location, pageTitle, description, modelName, packageName, defaultFlag, showTitleAndCheck, showTimeUnit, advEnabled);
	}
	
	protected String getDefaultTitle() {
		return DialogMessages.newModelTitle;
	}
	
	@Override
	public OMModel getModel() {
		return this.model;
	}

	protected OMModel createModel() {
		return ModelFactory.createModel(location, dirName, timeUnit);
	}

	@Override
	public String getModelPath() {
		return this.modelPath;
	}

	public String getLocation() {
		return location;
	}
	
	public String getPackage() {
		return dirName;
	}
	
	@Override
	public boolean isRegularModel() {
		// Follows advancedEnabled, which loadFromPage overwrites on finish.
		return !this.isAdvancedEnabled();
	}

	public boolean isAdvancedEnabled() {
		return advancedEnabled;
	}
	
	public String getCanonicalPath() {
		return canonicalPath;
	}
	
	@Override
	public String getModelName() {
		return modelNameCopy;
	}

	@Override
	public boolean canFinish() {
	  // Finish needs a complete main page, and also a complete description page whenever the main
	  // page's isComplete returns true.
	  if (this.page.isPageComplete() && (!this.page.isComplete() || this.advancedPage.isPageComplete())) 
	    return true;
	  else
	    return false;
	}
	
	
	
	
}
