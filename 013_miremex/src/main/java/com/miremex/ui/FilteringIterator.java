package com.miremex.ui;

import java.util.Iterator;

/**
 * Wraps a {@link Iterator} producing elements of type {@code ?} and filters-out every non-{@code T} values.
 * 
 * <p> Limited implementation suitable for use in simple scenarios where full sequence has to be traversed only once. 
 */
public class FilteringIterator<T> implements Iterator<T> {
	
	private final Iterator<?> source;
	private final Class<T> type;
	/**
	 * Holds the next matching element, read one element ahead. Null marks the end, and null source
	 * elements never match the type, so they are dropped.
	 */
	private T nextMatch;

	public FilteringIterator(Iterable<?> items, Class<T> type) {
		this(items.iterator(), type);
	}

	public FilteringIterator(Iterator<?> source, Class<T> type) {
		super();
		this.type = type;
		this.source = source;
		// Looks ahead at construction so that hasNext can answer without consuming anything.
		advance();
	}

	private void advance() {
		this.nextMatch = null;
		while (source.hasNext() && this.nextMatch == null) {
			Object probe = source.next();
			if (type.isInstance(probe)) {
				this.nextMatch = (T) probe;
			}
		}
	}

	@Override
	public boolean hasNext() {
		return nextMatch == null ? false : true;
	}

	@Override
	public T next() {
		T copy = nextMatch;
		advance();
		return copy;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException("remove is unsupported");
	}
}
