package com.miremex.engine.internal;

import java.util.Iterator;

/**
 * Read-only view of an iterator: iterates the wrapped one, refuses remove.
 */
public class IteratorAdapter<E> implements Iterator<E> {

	private final Iterator<? extends E> iterator;

	public IteratorAdapter(Iterator<? extends E> iterator) {
		this.iterator = iterator;
	}

	@Override
	public boolean hasNext() {
		return iterator.hasNext();
	}

	@Override
	public E next() {
		return iterator.next();
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
