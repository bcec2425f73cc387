/*
 * Runnable that visits every active object class of the given models, adds the count returned by
 * UnitsIndication.checkAllElements, and reports one progress unit per class. The total work is
 * fixed in the constructor from the class counts. A cancel stops after the current class, and the
 * count gathered so far stays readable through getProblemsCount.
 */
package com.miremex.actions.file;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.support.indication.UnitsIndication;
import com.miremex.ui.ActionStrings;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class CheckModelUnitsJob implements IRunnableWithProgress {

	private static final String singleModelTaskName = ActionStrings.checkingUnitsOfModel;

	private Collection<Model> models;
	private int totalObjectClasses = 0;
	/**
	 * Not reset in run, so running one instance twice adds both passes together.
	 */
	private int problemsCount = 0;

	public CheckModelUnitsJob(Collection<Model> models) {
		this.models = models;
        for (Model model : models) {
        	totalObjectClasses += model.getActiveObjectClasses().size();
        }
	}
	
	@Override
	public void run(IProgressMonitor monitor) {
		try {
			// One model names it in the task text; several use the plural string.
			monitor.beginTask(models.size() == 1 ? String.format(singleModelTaskName, models.iterator().next().getName()) : ActionStrings.checkingUnitsOfModels, totalObjectClasses);
            for (Model model: models) {
            	for (ActiveObjectClass aoc : model.getActiveObjectClasses()) {
            		problemsCount += UnitsIndication.checkAllElements(aoc);
                	monitor.worked(1);
                	// Checked after the class has been counted, so a cancel keeps that class's
                	// problems.
                	if (monitor.isCanceled()) {
                		throw new OperationCanceledException();
					}
				}
			}
		} catch (OperationCanceledException e) {
			// cancelled by the user
		} finally {
			// Ends the task on both normal completion and cancel.
			monitor.done();
		}
	}
	
	public int getProblemsCount() {
		return problemsCount;
	}
}
