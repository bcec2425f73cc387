package com.miremex.actions.file;

import com.miremex.actions.AbstractSimpleAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.ui.ActionStrings;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * This action will save all models in this workspace using {@link SaveAction#saveModels(java.util.Collection)}.
 */
public class SaveAllAction extends AbstractSimpleAction {

	/**
	 *
	 * @param window
	 *            the workbench window this action is used in.
	 */
	public SaveAllAction(IWorkbenchWindow window) {
		super(window);
		configure();
	}

	private void configure() {
		setId("com.miremex.actions.file.SaveAllAction");
		setText(ActionStrings.SAVE_ALL_TEXT);
		setToolTipText(ActionStrings.SAVE_ALL_TOOLTIP);
		setImageDescriptor(im.findImage("icons/etool16/SaveAll_edit.gif")); //$NON-NLS-1$
		setActionDefinitionId("com.miremex.commands.SaveAllCommand"); //$NON-NLS-1$

		modelsCountActionEnablement();
	}

	/**
	 * Applies pending changes and saves all the models in the workspace.
	 */
	@Override
	public void run() {
		ActionUtilities.applyChanges();
		
		//run the operation
		SaveAction.saveModels(MiremexWorkspace.getWorkspace().getModels());
	}
}
