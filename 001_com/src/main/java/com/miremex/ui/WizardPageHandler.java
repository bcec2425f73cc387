package com.miremex.ui;

import com.miremex.actions.rl.RLExportTarget;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.RLExperiment;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The first page of the reinforcement-learning export: the platform and where the model goes
 * (a zip file for Bonsai, the user's token for Pathmind), on an {@link RLExportPageComposite}.
 */
public class WizardPageHandler extends WizardPage {

	private final Model model;
	private final RLExportTarget exportTarget;
	private RLExportPageComposite composite;

	/**
	 * @param exportTarget the platform, or null to let the user choose it
	 */
	public WizardPageHandler(Model model, RLExportTarget exportTarget, ImageDescriptor image) {
		super("ExportRLWizardPage1", Messages.exportRLWizardTitle, image); //$NON-NLS-1$
		this.model = model;
		this.exportTarget = exportTarget;
	}

	@Override
	public void createControl(Composite parent) {
		composite = new RLExportPageComposite(parent, SWT.NONE, this, model, exportTarget, getDialogSettings());
		setControl(composite);
	}

	public RLExperiment getExperiment() {
		return composite.getExperiment();
	}

	public RLExportTarget getExportTarget() {
		return composite.getTarget();
	}

	/** @return the zip file the model is exported to */
	public String getDestinationPath() {
		return composite.getFilePath();
	}

	/** @return the user's Pathmind token the export uploads with */
	public String getPathmindExportPath() {
		return composite.getToken();
	}
}
