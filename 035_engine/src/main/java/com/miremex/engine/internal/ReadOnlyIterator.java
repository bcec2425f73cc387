/*
 * Wraps an iterator so callers can traverse but not delete: hasNext and next pass through to the
 * source, while remove always throws UnsupportedOperationException with the shared modification
 * message.
 */
package com.miremex.engine.internal;

import java.util.Iterator;

/**
 * @exclude
 */
public class ReadOnlyIterator<E> implements Iterator<E> {
    private final Iterator<E> source;

    /**
     * Constructor.
     *
     * @param source delegate
     */
    public ReadOnlyIterator(Iterator<E> source) {
        this.source = source;
    }

    @Override
    public boolean hasNext() {
        return source.hasNext();
    }

    @Override
    public E next() {
        return source.next();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException(ErrorMessages.MODIFICATION_NOT_SUPPORTED);
    }

}
