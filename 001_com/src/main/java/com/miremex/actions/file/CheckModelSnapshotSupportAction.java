/*
 * Menu action that checks whether the active object classes of the selected models support
 * serialisation. It is enabled only while every selected item is a Model. run passes the cached
 * models to CheckModelSnapshotSupportJob under a busy cursor, reports the problem count in an
 * information dialog and, when there are problems, raises the problem view with warnings shown.
 * Exceptions from the job are logged, not shown.
 */
package com.miremex.actions.file;

import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.util.WorkbenchEditorOpener;
import com.miremex.objectmodel.elements.Model;
import com.miremex.ui.ActionStrings;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.problem.ProblemView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class CheckModelSnapshotSupportAction extends AbstractSelectionListenerAction {

	/**
	 * Set by selectionChanged from any non-empty structured selection, including ones that disable
	 * the action.
	 */
	private Collection<Model> selectedModels;

	public CheckModelSnapshotSupportAction(IWorkbenchWindow window) {
		super(window);
		setUpAction();
	}

	private void setUpAction() {
		setId("com.miremex.actions.file.CheckSnapshotSupport");
		setText(ActionStrings.checkSnapshotSupport);
		setToolTipText(ActionStrings.checkSnapshotSupport);
		// Disabled until a selection made only of models arrives.
		setEnabled(false);
	}

	@Override
	public void run() {
		if (selectedModels != null && selectedModels.size() > 0) {
			CheckModelSnapshotSupportJob operation = new CheckModelSnapshotSupportJob(selectedModels);
            try {
				// busyCursorWhile returns only after the job ends, so the count read next is
				// final; after a cancel it covers only the classes checked before it.
				PlatformUI.getWorkbench().getProgressService().busyCursorWhile(operation);
	            int problemsCount = operation.getProblemElementsCount();
	            String message = problemsCount == 0
	            		? ActionStrings.noProblemsFound 
	            		: String.format(ActionStrings.problemsFound, problemsCount);
	            MessageDialog.openInformation(null, ActionStrings.checkSnapshotSupport, message);
				if (problemsCount > 0) {
					// VIEW_VISIBLE shows the view without activating it, and bringToTop then
					// raises it within its stack.
					IViewPart problemView = WorkbenchEditorOpener.openView("com.miremex.views.problem.ProblemView", IWorkbenchPage.VIEW_VISIBLE);
					if (problemView != null) {
						IWorkbenchPage page = WorkbenchEditorOpener.activePage();
						if (page != null)
							page.bringToTop(problemView);

						((ProblemView)problemView).setShowWarnings(true);
					}
				}
			} catch (InvocationTargetException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			} catch (InterruptedException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			}
		}
	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selected) {
		boolean enabled = true;
    	// A non-structured or empty selection disables the action and keeps the previous
    	// selectedModels.
    	if (selected instanceof IStructuredSelection && !isEmpty(selected)) {
        	this.selection = selected;
        	final IStructuredSelection selection = (IStructuredSelection) selected;
            Object[] selectedObjects = selection.toArray();
        	for (Object object : selectedObjects) {
        		// One non-model item is enough to disable the action, e.g. a selection of a model
        		// plus any other element.
        		if (!isModel(object)) {
        			enabled = false;
        			break;
        		}
        	}
        	// Copied whatever the check found; run can only use it while enabled, which means
        	// every item passed the instanceof test.
        	selectedModels = new ArrayList<Model>(selection.toList());
        }
        else {
        	enabled = false;
        }
		setEnabled(enabled);
	}

    private static boolean isModel(Object o) {
    	return o instanceof Model;
    }
}
