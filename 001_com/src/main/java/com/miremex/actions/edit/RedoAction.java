/*
 * Redo action bound to the shared command stack through CommandStackAction. stackChanged enables
 * it only when a redo is possible and then sets its label to the next command's name. run calls
 * ActionUtilities.applyChanges first and then redoes.
 */
package com.miremex.actions.edit;

import com.miremex.actions.ActionUtilities;
import com.miremex.objectmodel.commands.IBasicCommand;
import com.miremex.ui.ActionStrings;

public class RedoAction extends CommandStackAction {

	public RedoAction() {
		super();
		setText(ActionStrings.redoText);
		setId("com.miremex.actions.edit.RedoAction"); //$NON-NLS-1$
		
		setImageDescriptor(
			im.findImage("icons/etool16/Redo_edit.gif") //$NON-NLS-1$ 
		);
		setActionDefinitionId("com.miremex.commands.RedoCommand"); //$NON-NLS-1$
	}
	
	public void endExecution() {}

	@Override
	public void run() {
		ActionUtilities.applyChanges();
		getCommandStack().redo();
	}

	public void startExecution() {}

	@Override
	public void stackChanged() {
		boolean canRedo = getCommandStack().canRedo();
		setEnabled(canRedo);		
		if (canRedo) {
		    // When redo is not possible, the text is not reset; the action is just disabled.
		    setText(String.format(
		        ActionStrings.redoFormat,
			    ((IBasicCommand)getCommandStack().getRedoCommand()).getCommandName()
			));
		}
	}
}
