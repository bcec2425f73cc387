package com.miremex.engine.internal;

import java.util.Iterator;

/**
 * An iterator with a method to release it after usage.
 */
public interface DisposableIterator<E> extends Iterator<E> {
	/**
	 * Releases the iterator once it is no longer needed.
	 */
	void dispose();
}
