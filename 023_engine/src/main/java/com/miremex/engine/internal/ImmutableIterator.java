package com.miremex.engine.internal;

import java.util.Iterator;

/**
 * The iterator of an unmodifiable {@link IteratorTrackingList}: it reads through the list's own
 * iterator and refuses removal.
 */
final class ImmutableIterator<E> implements Iterator<E> {

    private final Iterator<E> iterator;

    ImmutableIterator(Iterator<E> iterator) {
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
        throw new UnsupportedOperationException(AnalysisMessages.UNMODIFIABLE_LIST);
    }
}
