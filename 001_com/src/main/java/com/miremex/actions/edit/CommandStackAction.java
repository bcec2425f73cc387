/*
 * Base for actions that follow whichever command stack is current. Each instance listens to
 * exactly one stack at a time. When CommandStackManager reports a switch, the instance moves its
 * listener to the new stack and calls stackChanged.
 */
package com.miremex.actions.edit;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.commands.ICommandStack;
import com.miremex.objectmodel.commands.ICommandStackListener;
import com.miremex.objectmodel.elements.MiremexWorkspace;

import org.eclipse.jface.action.Action;

public abstract class CommandStackAction extends Action implements ICommandStackSwitchedListener, ICommandStackListener {
	
	protected static final ImageManager im = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
	
	/**
	 * Starts as the workspace stack and stays non-null, because commandStackSwitched removes this
	 * listener from it before replacing it.
	 */
	private ICommandStack<?> currentCommandStack = MiremexWorkspace.getCommandStack();
	
	public CommandStackAction() {
		commandStackSwitched(currentCommandStack);
		
		CommandStackManager.getInstance().addCommandStackSwitchedListener((ICommandStackSwitchedListener) command -> {
			commandStackSwitched(command);
		});
	}

	@Override
	public void commandStackSwitched(ICommandStack<?> command) {
		// The listener is detached first so the action never receives events from two stacks at
		// once.
		currentCommandStack.removeCommandStackListener(this);
		currentCommandStack = command;
		currentCommandStack.addCommandStackListener(this);
		stackChanged();
	}
	
	public ICommandStack<?> getCommandStack() {
		return currentCommandStack;
	}

}
