/*
 * Runnable that validates every active object class of the given models with
 * IndicatorManager.validateImplementsSerializable and sums the returned problem counts. Total work
 * equals the number of classes, counted once in the constructor, and each class checked reports
 * one unit. The caller reads getProblemElementsCount after run returns.
 */
package com.miremex.actions.file;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.support.indication.IndicatorManager;
import com.miremex.ui.ActionStrings;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class CheckModelSnapshotSupportJob implements IRunnableWithProgress {

	private static final String singleModelTaskName = ActionStrings.checkingSnapshotSupportOfModel;

	private Collection<Model> models;
	private int problemElementsCount = 0;
	/**
	 * Sum of the class counts of all models, used as the total work so the monitor reaches 100%
	 * after the last class.
	 */
	private int totalObjectClasses = 0;
	
	public CheckModelSnapshotSupportJob(Collection<Model> models) {
		this.models = models;
        for (Model model : models) {
        	totalObjectClasses += model.getActiveObjectClasses().size();
        }
	}
	
	@Override
	public void run(IProgressMonitor monitor) {
		try {
	        // With exactly one model its name fills the single-model task string; otherwise the
	        // generic plural text is used.
	        monitor.beginTask(models.size() == 1 ? String.format(singleModelTaskName, models.iterator().next().getName()) : ActionStrings.checkingSnapshotSupportOfModels, totalObjectClasses);
			// Reset so running the same instance again does not add to an earlier total.
			problemElementsCount = 0;
			for (Model model: models) {
				for (ActiveObjectClass aoc : model.getActiveObjectClasses()) {
					problemElementsCount += IndicatorManager.validateImplementsSerializable(aoc);
	            	monitor.worked(1);
	            	// Cancel is checked after each class, so the class just validated is already
	            	// counted; the exception only leaves both loops.
	            	if (monitor.isCanceled()) {
	            		throw new OperationCanceledException();
					}
				}
			}
		} catch (OperationCanceledException e) {
			// cancelled by the user
		} finally {
			// Runs on normal exit and after a cancel alike.
			monitor.done();
		}
	}
	
	public int getProblemElementsCount() {
		return problemElementsCount;
	}

}
