/*
 * Wraps a source iterator and yields only the elements the predicate accepts, always reading one
 * element ahead: the constructor and each next() call run advance() to find and hold the following
 * match, so hasNext() only reports that held state.
 */
package com.miremex.objectmodel.elements.util;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Predicate;

/**
 * Iterates over the elements of another iterator that the filter accepts.
 */
public class FilterIterator<T> implements Iterator<T> {

    private final Iterator<? extends T> source;
    private final Predicate<? super T> filter;
    private T next;
    private boolean hasNext;

    public FilterIterator(Iterator<? extends T> source, Predicate<? super T> filter) {
        this.source = source;
        this.filter = filter;
        advance();
    }

    /**
     * Clears hasNext first, so an exhausted source leaves it false; otherwise it stores the first
     * accepted candidate and stops.
     */
    private void advance() {
        hasNext = false;
        while (source.hasNext()) {
            T candidate = source.next();
            if (filter.test(candidate)) {
                next = candidate;
                hasNext = true;
                return;
            }
        }
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    @Override
    public T next() {
        if (!hasNext) {
            throw new NoSuchElementException();
        }
        T result = next;
        advance();
        return result;
    }
}
