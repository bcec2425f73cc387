/*
 * Opens each iterable's iterator only when the one before it is used up, so empty iterables are
 * skipped.
 */
package com.miremex.util;

import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the elements of several iterables, one iterable after another.
 */
public class MultiListIterator<T> implements Iterator<T> {

    private final Iterable<? extends T>[] lists;
    /**
     * The index of the next iterable to open. It only grows.
     */
    private int next;
    private Iterator<? extends T> current = Collections.emptyIterator();

    public MultiListIterator(Iterable<? extends T>[] lists) {
        this.lists = lists;
    }

    @Override
    public boolean hasNext() {
        // For example, with the iterables [], [a], the loop moves past the empty one to [a] before
        // it answers true.
        while (!current.hasNext() && next < lists.length) {
            current = lists[next++].iterator();
        }
        return current.hasNext();
    }

    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return current.next();
    }
}
