/*
 * Exports the selected model to the cloud as a workbench action that is enabled only while exactly
 * one model with a run configuration is selected. The export runs as a fixed chain of steps, and
 * each one can stop it: save the dirty model, an optional database warning, a block on the first
 * input whose status is ERROR, and a second save. Then a license options dialog opens with
 * statuses gathered from inputs, outputs, the root experiment and the class path, and OK sends the
 * request through CloudRestHandler. The selected model is the only instance state;
 * selectionChanged sets it and run reads it.
 */
package com.miremex.actions.cloud;

import com.miremex.ImageManager;
import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.actions.file.SaveAction;
import com.miremex.database.util.DatabaseUtils;
import com.miremex.internal.util.WorkbenchEditorOpener;
import com.miremex.objectmodel.elements.IParameterized;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.cloud.IInput;
import com.miremex.objectmodel.elements.cloud.RunConfigurationInput;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.ExportToCloudData;
import com.miremex.ui.LicenseOptionsDialog;
import com.miremex.ui.ActionText;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.DialogsMessages;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.Pair;
import com.miremex.views.runconfiguration.InputsData;
import com.miremex.views.runconfiguration.OutputsData;
import com.miremex.views.runconfiguration.RunConfigurationEditor;
import com.miremex.views.runconfiguration.RunConfigurationEditorInput;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Exports the selected model to MireMex Cloud.
 */
public class ExportToCloudAction extends AbstractSelectionListenerAction {

    /**
     * Limit compared directly with the value returned by DatabaseUtils.getDatabaseSize for the
     * model.
     */
    private static final int databaseSizeLimit = 1000;
    /**
     * Not cleared when the selection changes to something unsuitable; the action is disabled
     * instead, so run is not reached with a stale model through the UI.
     */
    private Model selectedModel;

    /**
     * Matches optquest.jar as a whole word anywhere in a class path file name, ignoring case:
     * "lib/OptQuest.jar" matches, "myoptquest.jar" does not.
     */
    private static final Pattern optquestJarPattern = Pattern.compile("\\boptquest\\.jar\\b", Pattern.CASE_INSENSITIVE);

    public ExportToCloudAction(IWorkbenchWindow window, String menuText)
    {
        super(window);
        configure(menuText);
    }

    private void configure(String menuText) {
        setId("com.miremex.actions.model.ExportToCloudAction");
        
        setText(menuText);
        setToolTipText(ActionStrings.exportToCloudTooltip);
        setImageDescriptor(im.findImage("RunConfiguration", ImageManager.ImageType.OBJECT, false));
        
        // Stays disabled until selectionChanged finds a suitable model.
        setEnabled(false);
    }

    @Override
    public void run() {
        ActionUtilities.applyChanges();
        if (selectedModel != null) {
            performExportAction(selectedModel);
        }
    }
    
    /**
     * Static, so the export can run for any model without an action instance. Only ERROR inputs
     * stop it here; WARNING and INFO statuses are shown later in the dialog through
     * collectCloudStatuses.
     */
    public static void performExportAction(Model selectedModel) {
        if (!SaveAction.saveDirtyModel(selectedModel)) {
            return;
        }
        if (!confirmDatabaseWarning(selectedModel)) {
            return;
        }
        // getInputFailures runs again in collectCloudStatuses, so input statuses are evaluated
        // twice per export.
        Optional<Pair<RunConfigurationInput, IStatus>> inputFailure = getInputFailures(selectedModel).stream().filter(f -> f.getSecond().getSeverity() == IStatus.ERROR).findFirst();
        if (inputFailure.isPresent()) {
            reportInputFailure(selectedModel, inputFailure.get());
            return;
        }
        if (!SaveAction.save(selectedModel, false)) {
            ErrorHandlingUtils.showErrorDialog(String.format(DialogsMessages.modelSaveFailed, selectedModel.getName()));
            return;
        }
        
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        ExportToCloudData param = new ExportToCloudData(selectedModel, collectCloudStatuses(selectedModel));
        LicenseOptionsDialog questDlg = new LicenseOptionsDialog(shell, param);
        questDlg.setPageSize(780, 470);
        if (questDlg.open() == IDialogConstants.OK_ID) {
            // The request is sent only when the dialog ends with OK; cancelling skips it.
            CloudRestHandler.exportToCloud(param.getExportRequest());
        }
        // The selected option's value is used as a file path and deleted after the dialog, whether
        // the export ran or was cancelled. An empty value skips the delete, and a failed delete is
        // only logged.
        String fileName = param.getExportRequest().selectedOption.getValue();
        if (!StringUtilities.isEmpty(fileName)) {
            try {
                Files.deleteIfExists(Paths.get(fileName));
            } catch (IOException e) {
                ErrorHandlingUtils.log(e);
            }
        }
    }

    /**
     * Returns true when the export may go on. && binds tighter than ||, so the warning appears
     * when logging is on, or when log tables exist and the size exceeds the limit. With logging
     * off, log tables present and size 1500, it warns; with no log tables and size 5000, it does
     * not.
     */
    private static boolean confirmDatabaseWarning(Model selectedModel) {
        final boolean logToDatabase = selectedModel.getDatabase().isLogging();
        final boolean hasLogTables = !selectedModel.getDatabase().getLogTables().isEmpty();
        final long dbSize = DatabaseUtils.getDatabaseSize(selectedModel);
        final boolean sizeIsTooBig = dbSize > databaseSizeLimit;
        if (logToDatabase || hasLogTables && sizeIsTooBig) {
            // Set by the dialog's toggle below; once true, the export goes on without asking.
            if (MireMexPreferences.getPreferenceStore().getBoolean("MireMex.DoNotShowDatabaseWarningForCloudExport")) {
                return true;
            }

            // Builds the logging warning, a newline only when the size text follows, then the size
            // text, a blank line and the question. The size text can appear with logging on even
            // when there are no log tables.
            StringBuilder messageBuilder = new StringBuilder();
            if (logToDatabase) {
                messageBuilder.append(ActionText.databaseLoggingWarning);
                if (sizeIsTooBig) {
                    messageBuilder.append("\n");
                }
            }
            if (sizeIsTooBig) {
                messageBuilder.append(String.format(ActionText.databaseSizeWarning, StringUtilities.getHumanReadableByteCount(dbSize)));
            }
            messageBuilder.append("\n").append("\n").append(ActionText.continueExportQuestion);
            MessageDialogWithToggle dlg = new MessageDialogWithToggle(
                    null,
                    ActionText.databaseWarningTitle,
                    null,
                    messageBuilder.toString(),
                    MessageDialog.QUESTION,
                    new String[]{IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL},
                    0,
                    DialogsMessages.doNotShowAgain,
                    false);
            dlg.open();
            // Yes is the only consent; No or closing the dialog returns false.
            final boolean result = dlg.getReturnCode() == IDialogConstants.YES_ID || dlg.getReturnCode() == IDialogConstants.OK_ID;
            // The toggle is saved whatever the answer, so choosing No with the toggle checked
            // still stops all later warnings.
            if (dlg.getToggleState()) {
                MireMexPreferences.getPreferenceStore().setValue("MireMex.DoNotShowDatabaseWarningForCloudExport", true);
            }
            return result;
        }

        return true;
    }

    /**
     * Builds the status list shown in the license dialog. Each input status is rebuilt with the
     * input's name, ": " and the original plugin id as its plugin field, keeping severity and
     * message. Merged output statuses, a parameter warning and an optquest error follow.
     */
    private static List<IStatus> collectCloudStatuses(Model selectedModel) {
        List<IStatus> statuses = getInputFailures(selectedModel).stream()
                .map(input -> (IStatus) new Status(input.getSecond().getSeverity(),
                        ((IInput) input.getFirst().getInputReference().getElement()).getName() + ": " + input.getSecond().getPlugin(),
                        input.getSecond().getMessage()))
                .collect(Collectors.toList());
        statuses.addAll(getOutputFailures(selectedModel));

        IStatus paramLevelStatus = checkExperimentParameters(selectedModel);
        if (!paramLevelStatus.isOK()) {
            statuses.add(paramLevelStatus);
        }

        // Warn user about potential error if they use optquest jar
        boolean hasOptquestJar = selectedModel.getClassPathEntries().stream().anyMatch(s -> optquestJarPattern.matcher(s.getFileName()).find());
        if (hasOptquestJar) {
            statuses.add(new Status(IStatus.ERROR, "com.miremex.core", DialogsMessages.optquestJarInClassPath));
        }

        return statuses;
    }

    /**
     * Returns a WARNING when the root experiment candidate is IParameterized and at least one
     * parameter value has non-empty code. Otherwise it returns OK, including when the candidate is
     * null, because instanceof is false for null.
     */
    private static IStatus checkExperimentParameters(Model selectedModel) {
        OMExperiment rootExperiment = ModelUtilities.getRootExperimentCandidate(selectedModel);
        if (rootExperiment instanceof IParameterized) {
            boolean hasParameters = ((IParameterized) rootExperiment).getParamValues().stream().anyMatch(space -> space.getValue() != null
                    && space.getValue().getCode() != null
                    && !space.getValue().getCode().isEmpty());
            return hasParameters
                    ? new Status(IStatus.WARNING, "com.miremex.core", String.format(DialogsMessages.rootExperimentHasParameterValues, rootExperiment.getName()))
                    : Status.OK_STATUS;
        }
        return Status.OK_STATUS;
    }

    /**
     * Reports input failure with option to navigate to the input object
     */
    private static void reportInputFailure(Model selectedModel, Pair<RunConfigurationInput, IStatus> inputFailure) {
        final Shell activeShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        // The text is the status message, ".\n" and the question; String.valueOf turns a null
        // message into "null".
        MessageDialog dlg = new MessageDialog(activeShell, DialogsMessages.inputErrorTitle, null,
                new StringBuilder(String.valueOf(inputFailure.getSecond().getMessage())).append(".\n").append(DialogsMessages.inputErrorQuestion).toString(),
                MessageDialog.ERROR, 0, new String[]{ActionStrings.showInputButton, ActionStrings.cancelButton});
        // open returns the pressed button's index; the show-input button is index 0, which equals
        // OK_ID.
        if (dlg.open() == IDialogConstants.OK_ID) {
            WorkbenchEditorOpener.openRunConfiguration(selectedModel.getRunConfiguration());
            IWorkbenchWindow w = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            if (w != null) {
                IEditorPart p = w.getActivePage().getActiveEditor();
                // The input is revealed only if the active editor is the run configuration editor
                // for this model's run configuration. asyncExec defers the reveal until after the
                // current UI event finishes.
                if (p instanceof RunConfigurationEditor && ((RunConfigurationEditorInput) p.getEditorInput()).getElement() == selectedModel.getRunConfiguration()) {
                    Display.getCurrent().asyncExec(() -> ((RunConfigurationEditor) w.getActivePage().getActiveEditor()).showElement(inputFailure.getFirst()));
                }
            }
        }
    }

    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        super.selectionChanged(part, selection);
        boolean enabled = false;
        List<Model> selectedModels = ActionUtilities.getSelectedModels(actualSelecton);
        if (selectedModels.size() == 1) {
            Model model = selectedModels.get(0);
            if (model.getRunConfiguration() != null) {
                selectedModel = model;
                enabled = true;
            }
        }
        setEnabled(enabled);
    }

    /**
     * Pairs each input with its status and keeps only non-OK pairs, in input order.
     */
    private static List<Pair<RunConfigurationInput, IStatus>> getInputFailures(Model selectedModel) {
        return selectedModel.getRunConfiguration().getInputsList().stream().map(p -> new Pair<>(p, InputsData.getStatus(p)))
                .filter(p -> p.getSecond().getSeverity() != IStatus.OK).collect(Collectors.toList());
    }

    /**
     * Collects the statuses of outputs that are not OK, merging those that share a message prefix.
     */
    private static Collection<IStatus> getOutputFailures(Model selectedModel) {
        // groupingBy builds a HashMap, so the order of the merged statuses is not defined.
        return selectedModel.getRunConfiguration().getOutputsList().stream().map(OutputsData::getStatus)
                .filter(outputStatus -> outputStatus.getSeverity() != IStatus.OK)
                //merge all statuses with the same message prefix into 1 status
                .collect(Collectors.groupingBy(ExportToCloudAction::extractMessagePrefix,
                        Collectors.reducing(null, Function.identity(), ExportToCloudAction::mergeStatuses)))
                .values();
    }

    /**
     * Returns the message up to and including the colon of its last ": ". For "Col: a" the index
     * is 3, so the prefix is "Col:". A message without ": " gives index -1 + 1 = 0 and an empty
     * prefix, so all such statuses fall into one group.
     */
    private static String extractMessagePrefix(IStatus status) {
        return status.getMessage().substring(0, status.getMessage().lastIndexOf(": ") + 1);
    }

    /**
     * The reducing identity is null, so the first call gets s1 == null and returns s2 unchanged.
     * Later calls keep the first status's severity and plugin and append "," plus s2's message
     * without its prefix. For "Col: a" and "Col: b" the result is "Col: a, b".
     */
    private static IStatus mergeStatuses(IStatus s1, IStatus s2) {
        if (s1 == null) {
            return s2;
        }
        return new Status(s1.getSeverity(), s1.getPlugin(), s1.getMessage() + "," + s2.getMessage().replace(extractMessagePrefix(s2), ""));
    }
}
