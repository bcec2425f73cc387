package com.miremex.util;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners in the order they were added, each at most once; safe to change while it is iterated
 * (an iteration sees the listeners of the moment it began).
 */
public class ALListenerList<T> implements Iterable<T> {

	private final CopyOnWriteArrayList<T> listeners = new CopyOnWriteArrayList<>();

	public void addImpl(T listener) {
		listeners.addIfAbsent(listener);
	}

	public void removeImpl(T listener) {
		listeners.remove(listener);
	}

	@Override
	public Iterator<T> iterator() {
		return listeners.iterator();
	}
}
