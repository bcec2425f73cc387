package com.miremex.engine.internal;

import java.util.ListIterator;

/**
 * Read-only view of a list iterator (the list iterator of a read-only {@link TrackingArrayList} or
 * {@link IteratorTrackingList}): moves and reads through the wrapped one, refuses every change.
 */
public class ListIteratorAdapter<E> implements ListIterator<E> {

    private final ListIterator<E> iterator;

    public ListIteratorAdapter(ListIterator<E> iterator) {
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
    public boolean hasPrevious() {
        return iterator.hasPrevious();
    }

    @Override
    public E previous() {
        return iterator.previous();
    }

    @Override
    public int nextIndex() {
        return iterator.nextIndex();
    }

    @Override
    public int previousIndex() {
        return iterator.previousIndex();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException(AnalysisMessages.UNMODIFIABLE_LIST);
    }

    @Override
    public void set(E e) {
        throw new UnsupportedOperationException(AnalysisMessages.UNMODIFIABLE_LIST);
    }

    @Override
    public void add(E e) {
        throw new UnsupportedOperationException(AnalysisMessages.UNMODIFIABLE_LIST);
    }
}
