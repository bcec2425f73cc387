package com.miremex.ui;

import com.miremex.objectmodel.elements.OMModel;

import org.eclipse.jface.wizard.Wizard;

/**
 * A wizard that makes a model: when it has finished, the model it made and where the model's file
 * goes.
 */
public abstract class AbstractModelWizard extends Wizard {

	/** @return the model made when the wizard finished, null if none was made */
	public abstract OMModel getModel();

	/** @return the full path of the model's file */
	public abstract String getModelPath();

	/** @return the name the wizard gives the model */
	public abstract String getModelName();

	/** @return true for a model made from its name alone, false for one made from a description */
	public abstract boolean isRegularModel();
}
