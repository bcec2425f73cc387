package com.miremex.ui;

import org.eclipse.jface.wizard.Wizard;

import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.util.StringUtilities;

/**
 * Saves a model under a new name, in a new folder: a model named N in folder F goes to F/N/N.alp
 * (see {@link ModelNamePage}). A Java package that was the one made from the old name becomes the
 * one made from the new name; a package the user chose is kept.
 */
public class SaveAsWizard extends Wizard {

	private final MiremexWorkspace workspace;
	private final String modelName;
	private final String folder;
	private final String originalName;
	private final String javaPackage;

	private ModelNamePage page;

	public SaveAsWizard(String modelName, String folder, String originalName, String javaPackage, MiremexWorkspace workspace) {
		this.modelName = modelName;
		this.folder = folder;
		this.originalName = originalName;
		this.javaPackage = javaPackage;
		this.workspace = workspace;
		setWindowTitle(ActionStrings.SAVE_AS);
	}

	@Override
	public void addPages() {
		page = new ModelNamePage(workspace, modelName, ActionStrings.SAVE_AS, ActionStrings.SAVE_AS_TOOLTIP, folder, null, false, false);
		addPage(page);
	}

	@Override
	public boolean performFinish() {
		return page.isValid();
	}

	public String getNewModelName() {
		return page.getModelName();
	}

	/** The model's new folder. */
	public String getTargetFolder() {
		return page.getModelPath();
	}

	/** The model's new file name, in its folder. */
	public String getNewFileName() {
		return page.getModelName() + ".alp"; //$NON-NLS-1$
	}

	public String getJavaPackage() {
		if (javaPackage == null || javaPackage.equals(StringUtilities.createPackageName(originalName))) {
			return StringUtilities.createPackageName(getNewModelName());
		}
		return javaPackage;
	}
}
