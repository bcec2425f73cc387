/*
 * Saves dirty models periodically on a shared daemon Timer. enableAutosave replaces any scheduled
 * task with a new one that first runs after one second and then every given number of minutes.
 * Each run copies the workspace model list and, for each dirty model, has the UI thread schedule a
 * background Job unless SaveGuard is active. The job saves the model to its autosave file name and
 * reports an IllegalStateException on the status line.
 */
package com.miremex.application;

import com.miremex.actions.file.SaveAction;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.ui.SaveGuard;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.StatusMessages;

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
 * the global class for major autosave management
 */
public class AutosaveManager {
	
	/**
	 * delay for first autosave
	 */
	private static final long INITIAL_DELAY_MS = 1000L;
	
	private static final long MINUTE_MILLIS = 60000L;
	
	private static final Timer timer = new Timer("autosave", true); //$NON-NLS-1
	private static TimerTask autosaveTask = null;
	
	/**
	 * A cancelled TimerTask cannot be scheduled again, so a fresh task is created on each call.
	 * For example, 5 minutes gives a period of 300000 ms. A value of 0 or less makes
	 * Timer.schedule throw IllegalArgumentException, after the old task has already been
	 * cancelled.
	 */
	public static void enableAutosave(int minutes){
		cancelTask();
		
		timer.schedule(createTask(), INITIAL_DELAY_MS, MINUTE_MILLIS * minutes);
	}
	
	public static void disableAutosave(){
		cancelTask();
	}

	private static void cancelTask() {
		if (autosaveTask != null) {
			autosaveTask.cancel(); // In case timer has not been run yet need to stop timer task
			autosaveTask = null;
		}
	}
	
	private static TimerTask createTask(){
		autosaveTask = new TimerTask() {
			@Override
			public void run() {
				// Iterates over a copy, so models added or removed in the meantime do not disturb
				// the loop.
				for (OMModel model : new ArrayList<OMModel>(MireMexWorkspace.getGlobalContext().getModels())) {					
					if (model.isDirty()) {
						autosaveModel(model);
					}
				}
			}
		};
		
		return autosaveTask;
	}
	
	private static void autosaveModel(final OMModel model){
		if(SaveGuard.active.get()){
			return;
		}
		final String fileName = SaveAction.getAutosaveFileName(model);
		// syncExec blocks the timer thread until the job has been created and scheduled on the UI
		// thread.
		Display.getDefault().syncExec(new Runnable() {
		    public void run() {
		    	ClusterAutosaveJob job = new ClusterAutosaveJob(model, fileName);
		    	job.schedule();
		    }
		});
	}
	
	private static class ClusterAutosaveJob extends Job {
		
		private final OMModel model;

		private final String fileName;
		
		public ClusterAutosaveJob(OMModel model, String fileName) {
			super(DialogMessages.autosaveJobName);
			
			this.model = model;
			this.fileName = fileName;
		}
		
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			try
			{
				SaveAction.save(fileName, model, false, null);
				Thread.sleep(1000L);
			}
			catch (InterruptedException e)
			{
				System.out.println("Error during start sleeping thread"); //$NON-NLS-1
			}
			catch (IllegalStateException e)
			{
				final IStatusLineManager statusLineManager = MireMexApplication.getStatusLineManager();
				Display.getDefault().asyncExec(new Runnable()
				{
					@Override
					public void run()
					{
						// Clears any error message so the autosave failure text is the one shown;
						// the job then returns a warning status instead of OK.
						statusLineManager.setErrorMessage(null);
						statusLineManager.setMessage(StatusMessages.autosaveFailed);
					}
				});
				return new Status(IStatus.WARNING, "com.miremex.ui", 2, "internal warning", e); //$NON-NLS-1 //$NON-NLS-2
			}
			return Status.OK_STATUS;
		}
	}
}
