/*
 * Runs a repeating task on one shared daemon timer that copies the workspace's model list on each
 * tick and autosaves every dirty model. Each save goes through the UI thread, which creates and
 * schedules an Eclipse Job that writes the model to the file named by
 * SaveAction.getAutosaveFileName. The static autosaveTask holds the current task, and
 * enableAutosave cancels it before scheduling a new one.
 */
package com.miremex.application;

import com.miremex.actions.file.SaveAction;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.ui.DialogsMessages;
import com.miremex.ui.ErrorMessages;
import com.miremex.ui.LimitationChecks;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.swt.widgets.Display;

/**
 * Periodically saves dirty models to their autosave files in a background job.
 */
public class AutosaveManager {
	private final static long autosaveDelay = 1000;
	private final static long minuteInMillis = 60000;
	/**
	 * A daemon thread, so a pending autosave does not keep the JVM running.
	 */
	private final static Timer autosaveTimer = new Timer("autosave", true);
	private static TimerTask autosaveTask = null;

	public static void enableAutosave(final int autosavePeriodMinutes) {
		cancelAutosaveTask();    
		// For 5 minutes the first run comes after 1000 ms and then every 300000 ms; the multiply
		// is done in long, and a period of 0 or less makes Timer throw IllegalArgumentException.
		autosaveTimer.schedule(createAutosaveTask(), autosaveDelay, autosavePeriodMinutes * minuteInMillis);
	}
	
	public static void disableAutosave() {
		cancelAutosaveTask();
	}
	
	
	private static void cancelAutosaveTask() {
		if (autosaveTask != null) {
			// A cancelled TimerTask cannot be scheduled again, so createAutosaveTask makes a new
			// one each time.
			autosaveTask.cancel();
			autosaveTask = null;
		}
	}
	
	private static TimerTask createAutosaveTask() {
		autosaveTask = new TimerTask() {
			@Override
			public void run() {
				// Iterates over a copy, so models added to or removed from the workspace during
				// the loop do not disturb it.
				for (Model model : new ArrayList<Model>(MiremexWorkspace.getWorkspace().getModels())){
					if (model.isDirty()) {
						AutosaveManager.autosaveModel(model);
					}
				}
			}
		};
		return autosaveTask;
	}
	
	private static void saveModelInBackground(Model model){
		// While a dialog is showing, this model is skipped for the current tick and tried again on
		// the next one.
		if (LimitationChecks.dialogShowing.get()){
			return;
		}
		final String fileName = SaveAction.getAutosaveFileName(model);
		final Model m = model;
		// syncExec blocks the timer thread until the job has been created and scheduled on the UI
		// thread.
		Display.getDefault().syncExec(new Runnable(){
			@Override
			public void run(){
				Job j = new Job(DialogsMessages.autosaveJobName) {

					@Override
					public IStatus run(IProgressMonitor monitor) {
						try {
							SaveAction.save(fileName, m, false, null);
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							System.out.println("Error during start sleeping thread");
						} catch(IllegalStateException ise){

							// An IllegalStateException from the save becomes a warning on the
							// status line, set on the UI thread via asyncExec, and the job returns
							// a WARNING status.
							final IStatusLineManager statusLineManager = MireMexApplication.getStatusLineManager();
							Display.getDefault().asyncExec(new Runnable(){
								@Override
								public void run() {
									statusLineManager.setErrorMessage(null);
									statusLineManager.setMessage(ErrorMessages.autosaveWarning);

								}
							});

							return new Status(IStatus.WARNING, "com.miremex.ui", IStatus.WARNING, "internal warning", ise);
						}
						return Status.OK_STATUS;
					}
				};
				j.schedule();
			}
		});
	}

	static void autosaveModel(Model model) {
		saveModelInBackground(model);
	}
	
}
