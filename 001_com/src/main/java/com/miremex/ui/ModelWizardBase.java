package com.miremex.ui;

import com.miremex.objectmodel.elements.Model;

import org.eclipse.jface.wizard.Wizard;

/**
 * A wizard that makes a model: when it finishes, the model it made, the file name and the folder
 * of the model (see ModelProviderAction.perform, which adds the model to the workspace).
 */
public abstract class ModelWizardBase extends Wizard {

	/** The model made when the wizard finished, null if none was made. */
	public abstract Model getModel();

	public abstract String getModelName();

	public abstract String getProjectDir();
}
