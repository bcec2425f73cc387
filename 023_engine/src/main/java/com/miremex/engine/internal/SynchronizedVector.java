/*
 * Wraps a parent set so adds and removes lock on this instance, and gives typed iteration over its
 * contents. The typed addSafely/removeSafely and the untyped overrides all pass to the parent's
 * add or remove.
 */
package com.miremex.engine.internal;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class SynchronizedVector<T> extends ObjectArraySet implements Iterable<T> {

    private static final long serialVersionUID = 8384890177386893723L;

    public SynchronizedVector() {
        super();
    }

    private SynchronizedVector(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * Shares this instance's monitor with the other mutators, so concurrent changes reach the
     * parent one at a time.
     */
    public final synchronized void addSafely(T element) {
        super.add(element);
    }

    @Deprecated
    @SuppressWarnings("unchecked")
    private List<T> toList() {
        return (List<T>) Arrays.asList(super.getElements());
    }

    public final synchronized void removeSafely(T element) {
        super.remove(element);
    }

    @Override
    @Deprecated
    public final synchronized void add(Object element) {
        super.add(element);
    }

    /**
     * @deprecated prefer {@link #iterator()} instead.
     */
    @Override
    @Deprecated
    public final Object[] getElements() {
        return super.getElements();
    }

    @Override
    @Deprecated
    public final synchronized void remove(Object element) {
        super.remove(element);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Iterator<T> iterator() {
        // The unchecked cast means an element of another type, added through add(Object), fails
        // only where the caller uses it as T.
        return (Iterator<T>) Arrays.asList(super.getElements()).iterator();
    }
}
