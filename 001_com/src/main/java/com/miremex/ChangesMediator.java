package com.miremex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes a request to commit pending edits (text typed in an editor or in the property sheet and
 * not yet written to the model) to every part that holds some.
 */
public class ChangesMediator {

	private static final ChangesMediator INSTANCE = new ChangesMediator();

	private final List<ChangesMediatorListener> listeners = new CopyOnWriteArrayList<>();

	public static ChangesMediator get() {
		return INSTANCE;
	}

	public void addListener(ChangesMediatorListener listener) {
		listeners.add(listener);
	}

	public void removeListener(ChangesMediatorListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Asks every listener to write its pending edits to the model.
	 */
	public void requestModelChangesCommit() {
		for (ChangesMediatorListener listener : listeners) {
			listener.commitChangesToModel();
		}
	}
}
