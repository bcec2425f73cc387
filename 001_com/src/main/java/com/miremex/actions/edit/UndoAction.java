/*
 * Undo action bound to the shared command stack through CommandStackAction. stackChanged enables
 * it only when an undo is possible and then sets its label to the command to be undone. run calls
 * ActionUtilities.applyChanges first and then undoes.
 */
package com.miremex.actions.edit;

import com.miremex.actions.ActionUtilities;
import com.miremex.objectmodel.commands.IBasicCommand;
import com.miremex.ui.ActionStrings;

public class UndoAction extends CommandStackAction {

	public UndoAction() {
		super();
		setId("com.miremex.actions.edit.UndoAction"); //$NON-NLS-1$
        setText(ActionStrings.undoText);
		setImageDescriptor(
			im.findImage("icons/etool16/Undo_edit.gif") //$NON-NLS-1$
		);
		setActionDefinitionId("com.miremex.commands.UndoCommand"); //$NON-NLS-1$
	}
	
	public void endExecution() {}

	@Override
	public void run() {
		ActionUtilities.applyChanges();
		getCommandStack().undo();
	}

	public void startExecution() {}

	@Override
	public void stackChanged() {
		boolean canUndo = getCommandStack().canUndo();
		setEnabled(canUndo);		
		if (canUndo) {
		    // When undo is not possible, the text is not reset; the action is just disabled.
		    setText(String.format(
		        ActionStrings.undoFormat,
			    ((IBasicCommand)getCommandStack().getUndoCommand()).getCommandName()
			));
		}
	}
}
