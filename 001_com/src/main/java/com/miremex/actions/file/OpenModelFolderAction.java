/*
 * Reveals the file of the one selected model in the system file browser. The workbench calls
 * selectionChanged, which keeps that model, and run then passes its file name to
 * PlatformInfo.showInFolder.
 */
package com.miremex.actions.file;

import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.internal.util.PlatformInfo;
import com.miremex.objectmodel.elements.Model;
import com.miremex.ui.ActionStrings;

import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

public class OpenModelFolderAction extends AbstractSelectionListenerAction
{
	/**
	 * Set only when the selection holds exactly one model, and null otherwise. run does nothing
	 * while it is null.
	 */
	Model selectedModel = null;

	public OpenModelFolderAction(IWorkbenchWindow window)
	{
		super(window);
		setId("com.miremex.actions.file.OpenModelFolderAction");
		setText(ActionStrings.openModelFolder);
		// Enabled before any selection arrives. Until selectionChanged runs, run is a no-op
		// because selectedModel is still null.
		setEnabled(true);
	}

	@Override
	public void run()
	{
		if (selectedModel != null)
		{
			PlatformInfo.showInFolder(selectedModel.getFileName());
		}
	}

	/* (non-Javadoc)
	 * @see com.miremex.actions.AbstractSelectionListenerAction#selectionChanged(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
	 */
	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection)
	{
		super.selectionChanged(part, selection);
		
		List<Model> models = ActionUtilities.getSelectedModels(actualSelecton);
		// Zero or several selected models both clear the model and disable the action, so it never
		// has to choose among several.
		if (models.size() == 1)
		{
			selectedModel = models.get(0);
			setEnabled(true);
		}
		else
		{
			selectedModel = null;
			setEnabled(false);
		}
	}
}
