package com.miremex.ui;

/**
 * The state of a running AI script ({@link AIScriptProcess}); a script that has not started or has ended has none.
 */
public enum ScriptState {
	/** a request of the script is with the AI service */
	RUNNING,
	/** the script asked the user and waits for the answer or text */
	WAITING_FOR_INPUT,
	/** the script made a model and asks whether to create it */
	MODEL_READY
}
