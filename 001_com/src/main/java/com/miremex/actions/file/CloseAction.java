/*
 * Closes models: run applies pending changes, offers to save the dirty models in the selection,
 * and closes them unless the user cancels or dismisses the question. The static helpers are also
 * used by the close-all and close-others actions: saveDirtyModels decides whether closing may go
 * on, closeModels closes under a modal progress dialog, and closeModelsWithoutDialog closes with
 * no UI. All models of one call are removed inside a single workspace transaction; a model whose
 * project is executing is stopped first, and after each removal the open-models list is saved and
 * the model's stored hash is cleared.
 */
package com.miremex.actions.file;

import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.application.MireMexWorkbenchAdvisor;
import com.miremex.internal.util.PlatformInfo;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.DialogsMessages;
import com.miremex.ui.ErrorMessages;
import com.miremex.ui.ExecutionManager;
import com.miremex.ui.ExperimentListener;
import com.miremex.ui.ModelFileHashes;
import com.miremex.util.ErrorHandlingUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class CloseAction extends AbstractSelectionListenerAction {
	/**
	 * Codes follow MessageDialog.open: the index of the pressed label in DIALOG_BUTTON_LABELS, or
	 * -1 when the dialog is closed without a button.
	 */
	public final static int DIALOG_ESC = -1;
	public final static int DIALOG_YES = 0;
	public final static int DIALOG_NO = 1;
	public final static int DIALOG_CANCEL = 2;
	/**
	 * Label order must match DIALOG_YES, DIALOG_NO and DIALOG_CANCEL.
	 */
	public final static String[] DIALOG_BUTTON_LABELS = new String[] {
		ActionStrings.dialogYes, ActionStrings.dialogNo, ActionStrings.dialogCancel
	};

	public CloseAction(IWorkbenchWindow window) {
		super(window);
		setId("com.miremex.actions.file.CloseAction");
		setText(ActionStrings.close);
		setToolTipText(ActionStrings.closeToolTip);
	}
	
	/**
	 * Each name is prefixed with "\n\r", e.g. models A and B insert "\n\rA\n\rB" into the message;
	 * Yes is the default button.
	 */
	public static int showAskToSaveDialog(Collection<Model> models) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		String message = ErrorMessages.askToSaveModels;
		String modelNames = "";
		for (Model model : models) {
			modelNames += "\n\r" + model.getName(); 
		}
		MessageDialog md = new MessageDialog(shell, ErrorMessages.askToSaveTitle, null,
				String.format(message, modelNames),
				MessageDialog.WARNING, DIALOG_BUTTON_LABELS, DIALOG_YES);
		return md.open();
	}

	@Override
	public void run() {		
		ActionUtilities.applyChanges();

		// Ask to save the models
		Collection<Model> models = ActionUtilities.getSelectedModels(super.actualSelecton);
		int code = saveDirtyModels(models);
		
		// DIALOG_NO closes without saving and DIALOG_YES closes after a successful save; a failed
		// save has already been turned into DIALOG_CANCEL.
		if(code==DIALOG_CANCEL || code==DIALOG_ESC)
			return;
		
		closeModels(models);
	}

	public static void closeModels(Collection<Model> models) {
		// Null is rejected; an empty collection returns without opening the progress dialog.
		if (models == null) throw new IllegalArgumentException();
		if (models.size() <= 0) return;
		ProgressMonitorDialog dlg = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
		try {
			// Runs on the calling thread (fork false) and offers no cancel button (cancelable
			// false).
			dlg.run(false, false, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) {
					closeModelsWithMonitor(models, monitor);
				}
			});
		} catch (InvocationTargetException e) {
			ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), DialogsMessages.closeModelsError, e);
		} catch (InterruptedException e) {
			// do nothing
		}
	}

	/**
	 * Same closing path with a NullProgressMonitor; unlike closeModels it does not check for null
	 * or empty input.
	 */
	public static void closeModelsWithoutDialog(Collection<Model> models) {
		closeModelsWithMonitor(models, new NullProgressMonitor());
	}
   
	private static void closeModelsWithMonitor(Collection<Model> models, IProgressMonitor monitor) {
		boolean singleModel = models.size() == 1;
		monitor.beginTask(singleModel ? String.format(DialogsMessages.closingModel, models.iterator().next().getFileName()) : DialogsMessages.closingModels, IProgressMonitor.UNKNOWN);
		// work with a copy, models are removed from the workspace while closing
		Collection<Model> modelsCopy = new ArrayList<Model>(models);
		final MiremexWorkspace workspace = MiremexWorkspace.getWorkspace();
		// The value from PlatformInfo.snapshot is passed back to PlatformInfo.log at the end
		// together with the number of models closed.
		Object loader = PlatformInfo.snapshot();
		// The transaction is ended in finally even if closing one model throws.
		workspace.beginTransaction();
		try {
			for (Model model: modelsCopy) {
				if (!singleModel) monitor.subTask(String.format(DialogsMessages.closingModel, model.getFileName()));
				closeModel(workspace, model);
			}
			// Command-stack entries for the closed models are cleared only after every model has
			// been processed.
			MiremexWorkspace.getCommandStack().clearStack(modelsCopy);
		} finally {
			monitor.done();
			workspace.endTransaction();
			PlatformInfo.log(loader, String.format("Closed %s models", modelsCopy.size()));
		}
	}

	private static void closeModel(final MiremexWorkspace workspace, final Model model) {
		final String modelPath = model.getName();
		//if Model is currently running
		final ExecutionManager executionManager = ExecutionManager.getInstance();
		// Only an execution whose project is this model's build project has to be stopped.
		if ( executionManager.isRunning() && executionManager.getExecutingProject() == model.getJavaProjectForBuild() ) {
			// Starts false, since isRunning was just true; the listener sets it when the
			// experiment reports a stop.
			final AtomicBoolean stopped = new AtomicBoolean(!executionManager.isRunning());
			final ExperimentListener experimentListener = new ExperimentListener() {
				
				public void stop(IExperiment expremiment) {
					stopped.set(true);
					// In this path removal is deferred with asyncExec and happens later on the UI
					// thread.
					Display.getDefault().asyncExec(new Runnable() {
						
						@Override
						public void run() {
							SaveAction.deleteAutosave(model);
							workspace.removeModelElement( model );
						}
					});
				}
			};

			executionManager.addListener(experimentListener);

			executionManager.stopExecution();

			// The listener is removed as soon as stopExecution returns, so only a stop reported
			// during that call is seen.
			executionManager.removeListener(experimentListener);

			// Without a reported stop, the model is removed at once here instead of by the
			// deferred runnable.
			if(!stopped.get()){
				System.err.println("Model was not successfully stoped. Just remove it from workspace. This may cause problems on next open!!!");
				SaveAction.deleteAutosave(model);
				// Models named in OpenModelAction.revertModelsName are removed with the extra true
				// argument.
				if(OpenModelAction.revertModelsName != null && OpenModelAction.revertModelsName.contains( modelPath )){
					workspace.removeModelElement( model, true );
				}else{
					workspace.removeModelElement( model );
				}

			}
		}else{//model not run
			SaveAction.deleteAutosave(model);
			if(OpenModelAction.revertModelsName != null && OpenModelAction.revertModelsName.contains( modelPath )){
				workspace.removeModelElement( model, true );
			}else{
				workspace.removeModelElement( model );
			}
		}
		// Runs for each model; on the deferred path the model may still be in the workspace when
		// the list is saved.
		MireMexWorkbenchAdvisor.saveOpenModelsList();
		ModelFileHashes.clearMd5Hash(model);
	}

	public static int saveDirtyModels(Collection<Model> models) {
		// Uses the message dialog; the other overload takes any function that returns the same
		// codes.
		return saveDirtyModels(models, CloseAction::showAskToSaveDialog);
	}

	public static int saveDirtyModels(Collection<Model> models, ToIntFunction<Collection<Model>> askToSaver) {
		// Only dirty models are offered; with none, code stays DIALOG_NO and nothing is asked or
		// saved.
		Collection<Model> dirtyModels = models.stream().filter(Model::isDirty).collect(Collectors.toList());
		// Ask to save the models
		int code = DIALOG_NO;
		if (dirtyModels.size() > 0) {
			code = askToSaver.applyAsInt(dirtyModels);
		}

		// DIALOG_NO, DIALOG_CANCEL and DIALOG_ESC are returned unchanged.
		if (code != DIALOG_YES) return code;
		
		// e.g. the user presses Yes but saveModels returns false: the result becomes DIALOG_CANCEL
		// and callers stop closing.
		if (!SaveAction.saveModels(dirtyModels, false)) {
			code = DIALOG_CANCEL;
		}
		return code;
	}
}
