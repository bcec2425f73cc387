/*
 * Builds every model in the workspace in a BuildJob run under a busy cursor by the workbench
 * progress service, and logs any failure or interruption.
 */
package com.miremex.actions.model;

import com.miremex.actions.AbstractSimpleAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.ui.ActionStrings;
import com.miremex.util.ErrorHandlingUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class BuildAllAction extends AbstractSimpleAction {

	public BuildAllAction(IWorkbenchWindow window) {
		super(window);
		setId("com.miremex.actions.model.buildallaction");
		setText(ActionStrings.buildAll);
		setToolTipText(ActionStrings.buildAll);
		setImageDescriptor(im.findImage("icons/etool16/BuildAll_co.gif"));
		modelsCountActionEnablement();
	}

	@Override
	public void run() {
		Collection models = MiremexWorkspace.getWorkspace().getModels();
		// With no models open, the method returns before pending changes are applied.
		if (models.isEmpty()) {
			return;
		}
		// Pending changes are applied before the job starts, so the build sees the current edits.
		ActionUtilities.applyChanges();

		BuildJob job = new BuildJob(models, Display.getCurrent(), true);
		try {
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(job);
		} catch (InvocationTargetException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		} catch (InterruptedException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
	}

}
