package com.miremex.objectmodel.support;

/**
 * Base of the workspace's managers. A manager follows the workspace's events; while event listening
 * is disabled (e.g. during a bulk restore) it leaves them, and {@link #updateAll()} then brings it up
 * to date at once.
 */
public abstract class AbstractWorkspaceManager {

	private volatile boolean eventListeningDisabled;

	public void setDisableEventListening(boolean disable) {
		this.eventListeningDisabled = disable;
	}

	protected boolean isEventListeningDisabled() {
		return eventListeningDisabled;
	}

	/** Brings the manager's state up to date with the whole workspace; a manager without own state has nothing to do. */
	public void updateAll() {
	}
}
