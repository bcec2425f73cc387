/*
 * Action that runs CheckModelUnitsJob on the selected models, or on every open model when nothing
 * is selected, and shows how many unit problems were found. It is enabled whenever that set of
 * models is non-empty. Exceptions from the job are logged.
 */
package com.miremex.actions.file;

import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.ui.ActionStrings;
import com.miremex.util.ErrorHandlingUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class CheckModelUnitsAction extends AbstractSelectionListenerAction {

	/**
	 * Last non-empty model set seen by selectionChanged; an empty result leaves the earlier value
	 * in place.
	 */
	private Collection<Model> selectedModels;

	public CheckModelUnitsAction(IWorkbenchWindow window) {
		super(window);
		setUpAction();
	}

	private void setUpAction() {
		setId("com.miremex.actions.file.CheckModelUnits");
		setText(ActionStrings.checkModelUnits);
		setToolTipText(ActionStrings.checkModelUnits);
		setEnabled(false);
	}

	@Override
	public void run() {
		if (selectedModels != null && selectedModels.size() > 0) {
			CheckModelUnitsJob operation = new CheckModelUnitsJob(selectedModels);
            try {
				// Blocks under a busy cursor until the job returns, so the count read next is
				// complete or covers the classes checked before a cancel.
				PlatformUI.getWorkbench().getProgressService().busyCursorWhile(operation);
	            int problemsCount = operation.getProblemsCount();
	            String message = problemsCount == 0
	            		? ActionStrings.noProblemsFound
	            		: String.format(ActionStrings.problemsFound, problemsCount);
	            MessageDialog.openInformation(null, ActionStrings.checkModelUnits, message);
			} catch (InvocationTargetException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			} catch (InterruptedException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			}
		}
	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selected) {
		final Collection<Model> par;
		// An empty selection stands for all workspace models; a null selection goes to
		// ActionUtilities.getSelectedModels like any other.
		if (selected != null && selected.isEmpty()) {
			par = MiremexWorkspace.getWorkspace().getModels();
		}
		else {
			par = ActionUtilities.getSelectedModels(selected);
		}
		boolean enabled = false;
		// Enabled with at least one model, e.g. an empty selection with two open models checks
		// both.
		if(par.size() > 0){
			selectedModels = par;
			enabled = true;
		}
		setEnabled(enabled);
	}
}
