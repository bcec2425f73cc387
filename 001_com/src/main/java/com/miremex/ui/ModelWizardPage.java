/*
 * Wizard page whose whole content is a ModelOptionsPanel built from the model, selector, options
 * and start value given to the four-argument constructor. The other constructors leave those
 * inputs null. The panel exists only after createControl, so getPanel returns null and
 * getSelectedValue throws before then.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.options.OptionsList;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class ModelWizardPage extends WizardPage {
	private Model model;
	private ModelOptionsPanel panel;
	private ModelSelector editor;
	private OptionsList options;
	private String startValue;

	public ModelWizardPage() {
		super("page1");
	}
	
	public ModelWizardPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	public ModelWizardPage(Model model, ModelSelector editor, OptionsList options, String startValue) {
		super("page2");
		this.model = model;
		this.editor = editor;
		this.options = options;
		this.startValue = startValue;
	}

	public void createControl(Composite parent) {
		panel = new ModelOptionsPanel(parent, SWT.NONE, model, editor, this, options, startValue);
		setControl(panel);
		// Title and description set here replace any title passed to the constructor.
		setTitle(UiStrings.modelWizardTitle);
		setDescription(UiStrings.modelWizardDescription);
	}
	
	public ModelOptionsPanel getPanel() {
		return panel;
	}

	public String getSelectedValue() {
		return panel.getValue();
	}
}
