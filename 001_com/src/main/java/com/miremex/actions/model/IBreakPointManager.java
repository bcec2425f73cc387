package com.miremex.actions.model;

/**
 * Sets and removes the breakpoints of a debug session (see {@link IDebugSupport#getBreakPointToggler()}).
 */
public interface IBreakPointManager {

	/** Called once when the workbench window opens. */
	void init();
}
