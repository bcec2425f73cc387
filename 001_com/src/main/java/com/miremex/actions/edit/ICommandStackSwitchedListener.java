package com.miremex.actions.edit;

import com.miremex.objectmodel.commands.ICommandStack;

/**
 * Told by the {@link CommandStackManager} when the command stack of the active part changes.
 */
@FunctionalInterface
public interface ICommandStackSwitchedListener {

	void commandStackSwitched(ICommandStack<?> commandStack);
}
