package com.miremex.engine.internal;

import java.util.Iterator;

/**
 * A read-only view of another iterator: the collection it walks can't be changed through it
 * (remove is unsupported).
 */
public final class IteratorWrapper<E> implements Iterator<E> {

	private final Iterator<? extends E> iterator;

	public IteratorWrapper(Iterator<? extends E> iterator) {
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
}
