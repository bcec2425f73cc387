/*
 * Exports a model as a standalone application through a wizard. selectionChanged enables the
 * action only when exactly one model is selected and it has an experiment that is not ignored;
 * otherwise the menu text gains a reason suffix. run applies pending edits, saves the model and
 * shows the wizard, then calls exportModel with the chosen options. exportModel builds the model,
 * asks about errors when a GUI is shown, shuts down the model's database if needed and runs a
 * ModelExporter. The static overloads also serve callers that pass other export types or no GUI.
 */
package com.miremex.actions.model;

import com.miremex.ImageManager;
import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.actions.file.SaveAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.database.util.DatabaseUtils;
import com.miremex.engine.UtilitiesCollection;
import com.miremex.internal.util.ExportConstants;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.ExportSpecificData;
import com.miremex.objectmodel.support.ExportType;
import com.miremex.ui.ErrorMessages;
import com.miremex.ui.ModelExportWizardPage;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.DialogsMessages;
import com.miremex.util.ErrorHandlingUtils;

import java.util.List;
import java.util.Locale;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Opens model export dialog
 */
public class ExportModelAction extends AbstractSelectionListenerAction {

    /**
     * Set only by selectionChanged; it is null whenever the action is disabled.
     */
    private Model model;

	/**
	 * The constructor.
	 */
	public ExportModelAction(IWorkbenchWindow window) {
		super(window);
		configure();
	}

	/**
	 * Configure action basic properties.
	 */
	private void configure() {
		//set basic attributes
		setId("com.miremex.actions.model.ExportModelAction");
		setText(DialogsMessages.EXPORT_MODEL);
		setToolTipText(ActionStrings.EXPORT_MODEL_TOOLTIP);
		setImageDescriptor(im.findImage("ExportApplication",
		        ImageManager.ImageType.TOOLBAR, false));
		setEnabled(false);
	}

	/**
	 * The action implementation.
	 */
	@Override
	public void run() {
	    // apply pending changes
        ActionUtilities.applyChanges();

        // A failed or declined save aborts the export before the wizard opens.
        if (model != null) {
		    //save dirty model
            if (!SaveAction.saveDirtyModel(model)) {
                return;
            }

            Shell activeShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
            ModelExportWizardPage wizardPage = new ModelExportWizardPage(model);
            WizardDialog dlg = new WizardDialog(activeShell, wizardPage);
            dlg.setMinimumPageSize(300, 125);
            // OK alone is not enough: the page must also report valid options.
            if (dlg.open() == Window.OK && wizardPage.isValid()) {
                try {
                    // The model comes from the chosen experiment rather than from the field; every
                    // error is shown in a dialog instead of propagating.
                    exportModel(wizardPage.getExperiment().getModel(),
                                ExportType.APPLICATION, new ExportSpecificData(), wizardPage.getExperiment(), wizardPage.getExportMode(),
                                wizardPage.getApplicationName(), wizardPage.getLocale(), wizardPage.isIncludeResources(), activeShell);
                } catch (Throwable e) {
                    ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), ErrorMessages.EXPORT_ERROR_TITLE, e);
                }
            }
        }
	}

	public static boolean exportModel(Model model, ExportType exportType, ExportSpecificData exportSpecificData, IExperiment experiment,
			                   final ExportConstants.ExportModeItem exportMode, String applicationName,
			                   Locale engineLanguage, boolean includeResources,
			                   Shell activeShell) throws InterruptedException {
	    // Interactive callers always get the GUI path.
	    return exportModel(model, exportType, exportSpecificData, experiment, exportMode,
	                       applicationName, engineLanguage, includeResources, activeShell, true);
	}

    public static boolean exportModel(Model model, ExportType exportType, ExportSpecificData exportSpecificData, IExperiment experiment,
            final ExportConstants.ExportModeItem exportMode, String applicationName,
            Locale engineLanguage, boolean includeResources,
            Shell activeShell, boolean showGui) throws InterruptedException {

        // The exporter is created before the build and runs only after the error check passes.
        ModelExporter exporter = new ModelExporter(model, exportType, exportSpecificData, experiment,
                exportMode, applicationName, engineLanguage, includeResources);

        //build model with error handling
        ModelExporter.build(model, exportType, showGui);
        // Without a GUI, build errors never block the export; with one, the user decides, and a
        // refusal returns false.
        if (!model.hasErrors(true) || !showGui || MessageDialog.openQuestion(activeShell,
                ErrorMessages.MODEL_ERRORS_TITLE, String.format(ErrorMessages.MODEL_ERRORS_QUESTION, model.getName()))) {

            // The model's database is shut down, where that is needed, before files are exported.
            DatabaseUtils.shutdownDatabaseIfNeeded(model);
            exporter.export(showGui);

            return true;
        } else {
            return false;
        }
    }

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		super.selectionChanged(part, selection);

        // actualSelecton is kept by the superclass from the call above; selecting zero or several
        // models leaves the field null.
        List<Model> models = ActionUtilities.getSelectedModels(actualSelecton);
        this.model = null;

        String subText = null;

        if (models.size() == 1) {
            final Model tModel = models.get(0);

            // Both regular and custom experiments count, but only those that are not ignored.
            if(UtilitiesCollection.streamOfElements(tModel.getExperiments(), tModel.getCustomExperiments())
                    .anyMatch(e -> ModelUtilities.notIgnored(e))) {
                this.model = tModel;
            } else {
                subText = DialogsMessages.NO_EXPERIMENTS;
            }
        }

        setEnabled(this.model != null);
        // Resets the text on each change; a single model with no usable experiment shows
        // EXPORT_MODEL followed by the NO_EXPERIMENTS text in parentheses.
        setText(DialogsMessages.EXPORT_MODEL + (subText != null ? " (" + subText + ")" : ""));
	}
}
