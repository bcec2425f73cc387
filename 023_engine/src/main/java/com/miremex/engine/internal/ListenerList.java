package com.miremex.engine.internal;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners to notify: a listener is held once, and the list may change while it is being walked.
 */
public class ListenerList<T> implements Iterable<T> {

	private final CopyOnWriteArrayList<T> listeners = new CopyOnWriteArrayList<>();

	public void add(T listener) {
		listeners.addIfAbsent(listener);
	}

	public void remove(T listener) {
		listeners.remove(listener);
	}

	@Override
	public Iterator<T> iterator() {
		return listeners.iterator();
	}
}
