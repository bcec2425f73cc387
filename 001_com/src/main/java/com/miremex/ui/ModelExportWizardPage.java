package com.miremex.ui;

import com.miremex.internal.util.ExportConstants;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.Experiment;
import com.miremex.objectmodel.elements.experiment.IExperiment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The wizard of the model export as a standalone application: the experiment the application
 * starts, the folder it is exported to (the exporter's callers name it the application name) and
 * whether the folder is opened when the export is done (the exporter's use of the flag its callers
 * name includeResources; the resources always go along). The choices are read after the dialog
 * closes with OK.
 */
public class ModelExportWizardPage extends Wizard {

	private final Model model;
	private final List<Experiment> experiments = new ArrayList<>();
	private Experiment experiment;
	private String applicationName;
	private boolean includeResources = true;

	public ModelExportWizardPage(Model model) {
		this.model = model;
		for (IExperiment e : model.getAllExperiments()) {
			if (e instanceof Experiment) {
				experiments.add((Experiment) e);
			}
		}
		// beside the model's folder, as the silent export puts it
		applicationName = model.getModelFolder() != null
				? new File(new File(model.getModelFolder()).getAbsoluteFile().getParentFile(), model.getName() + "_export").getPath() //$NON-NLS-1$
				: model.getName();
		setWindowTitle("Export Model"); //$NON-NLS-1$
	}

	@Override
	public void addPages() {
		addPage(new WizardPage("ModelExport") { //$NON-NLS-1$
			@Override
			public void createControl(Composite parent) {
				Composite c = new Composite(parent, SWT.NONE);
				c.setLayout(new GridLayout(2, false));
				new Label(c, SWT.NONE).setText("Experiment:"); //$NON-NLS-1$
				Combo combo = new Combo(c, SWT.READ_ONLY);
				experiments.forEach(e -> combo.add(e.getName()));
				new Label(c, SWT.NONE).setText("Export folder:"); //$NON-NLS-1$
				Text name = new Text(c, SWT.BORDER);
				name.setText(applicationName);
				name.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				Button resources = new Button(c, SWT.CHECK);
				resources.setText("Open the export folder when done"); //$NON-NLS-1$
				resources.setSelection(includeResources);
				combo.addListener(SWT.Selection, e -> {
					experiment = experiments.get(combo.getSelectionIndex());
					setPageComplete(isValid());
				});
				name.addListener(SWT.Modify, e -> {
					applicationName = name.getText().trim();
					setPageComplete(isValid());
				});
				resources.addListener(SWT.Selection, e -> includeResources = resources.getSelection());
				if (!experiments.isEmpty()) {
					combo.select(0);
					experiment = experiments.get(0);
				}
				setTitle(model.getName());
				setControl(c);
				setPageComplete(isValid());
			}
		});
	}

	@Override
	public boolean performFinish() {
		return isValid();
	}

	/** @return true when an experiment is chosen and the application has a name */
	public boolean isValid() {
		return experiment != null && applicationName != null && !applicationName.isEmpty();
	}

	public Experiment getExperiment() {
		return experiment;
	}

	/** The application runs on the Java of the platforms the export makes run scripts for */
	public ExportConstants.ExportModeItem getExportMode() {
		return ExportConstants.ExportModeItem.DEFAULT;
	}

	public String getApplicationName() {
		return applicationName;
	}

	/** The language of the engine's messages in the application: the editor's */
	public Locale getLocale() {
		return Locale.getDefault();
	}

	public boolean isIncludeResources() {
		return includeResources;
	}
}
