/*
 * A LinkedHashSet that also answers List index queries by walking the set in insertion order. get
 * and remove(int) share one cached Cursor2 that holds an iterator and the index it stands on. A
 * forward access continues from the last position, while a backward one restarts at the head.
 * remove(Object), removeAll, retainAll, clear and the iterator's remove all reset that cursor, and
 * a seek that meets a ConcurrentModificationException rebuilds it. Index-based insertion and
 * replacement, list iterators and sublists throw UnsupportedOperationException.
 */
package com.miremex.engine.internal;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;

/**
 * Modification of LinkedHashSet which allows indexed access by adding extra get/indexOf methods
 */
public final class IndexedLinkedSet<E> extends LinkedHashSet<E> implements List<E> {

    private static final long serialVersionUID = 2658519390528212908L;

    /**
     * Shared by get and remove(int) so that consecutive forward accesses do not walk again from
     * the head; it is transient, so readObject must rebuild it.
     */
    private transient Cursor2 cursor;

    private void resetCursor() {
        cursor = new Cursor2();
    }

    public IndexedLinkedSet() {
        resetCursor();
    }

    /**
     * A copy of this set in reverse order: the one type that is both the reversed set and the
     * reversed list.
     */
    @Override
    public IndexedLinkedSet<E> reversed() {
        IndexedLinkedSet<E> result = new IndexedLinkedSet<E>();
        // super.reversed() is a view over this set; copying each element into a fresh set gives an
        // independent result with its own cursor.
        for (E e : super.reversed()) {
            result.add(e);
        }
        return result;
    }

    public final boolean addAll( int arg0, Collection<? extends E> arg1 ) {
        throw new UnsupportedOperationException("Unsupported operation. Please use addAll( collection ) instead");
    }

    /**
     * Every constructor must build a cursor, because get, remove(int) and clear use it without a
     * null check.
     */
    private IndexedLinkedSet( Collection<? extends E> arg0 ) {
        super(arg0);
        resetCursor();
    }

    private IndexedLinkedSet( int initialCapacity, float loadFactor ) {
        super(initialCapacity, loadFactor);
        resetCursor();
    }

    private IndexedLinkedSet( int initialCapacity ) {
        super(initialCapacity);
        resetCursor();
    }

    /**
     * Example: after get(2), get(3) advances the cached iterator one step, while get(1) restarts
     * from the head and steps once; an index outside 0..size()-1 throws IndexOutOfBoundsException
     * from seek.
     */
    public final E get( int index ) {
        Cursor2 currentCursor = cursor;
        currentCursor.seek(index);
        return currentCursor.current;
    }

    public final E set( int index, E element ) {
        throw new UnsupportedOperationException("The only supported index-based operations are get(index), remove(index) and indexOf()");
    }

    public final void add( int index, E element ) {
        throw new UnsupportedOperationException("The only supported index-based operations are get(index), remove(index) and indexOf()");
    }

    /**
     * After removal the cursor keeps its position and moves current to the following element,
     * which now sits at that index: removing index 1 from [a, b, c] leaves the cursor at 1 on c.
     */
    public final E remove( int index ) {
        Cursor2 currentCursor = cursor;
        currentCursor.seek(index);
        try {
            return currentCursor.removeCurrent();
        } catch ( ConcurrentModificationException e ) {
            // The set changed since the cursor was built, so the cursor restarts from the head.
            currentCursor.reset();
            // A cursor already at the index skips advancing, so it sees a change only when
            // removeCurrent's iterator.remove fails; the retry then works from a fresh iterator.
            currentCursor.seek(index);
            return currentCursor.removeCurrent();
        }
    }

    /**
     * Counts the elements before the first match, comparing null by identity; with no match the
     * loop ends with i equal to size(), which maps to -1. Example: in [a, b, c], indexOf(c) is 2
     * and indexOf(d) reaches 3, giving -1.
     */
    public final int indexOf( Object o ) {
        int i = 0;
        if ( o != null ) {
            for ( E element : this ) {
                if ( o.equals(element) ) {
                    break;
                }
                i += 1;
            }
        } else {
            for ( E element : this ) {
                if ( element == null ) {
                    break;
                }
                i += 1;
            }
        }

        if ( i < size() ) {
            return i;
        }

        return -1;
    }

    public final int lastIndexOf( Object o ) {
        int index = 0;
        int result = -1;

        if ( o != null ) {
            for ( E e : this ) {
                if ( o.equals(e) ) {
                    result = index;
                }
                index++;
            }
        } else {
            for ( E e : this ) {
                if ( e == null ) {
                    result = index;
                }
                index++;
            }
        }

        return result;
    }

    public final ListIterator<E> listIterator() {
        throw new UnsupportedOperationException("ListIterator isn't supported. Please use iterator() instead.");
    }

    public final ListIterator<E> listIterator( int index ) {
        throw new UnsupportedOperationException("ListIterator isn't supported. Please use iterator() instead.");
    }

    public final List<E> subList( int fromIndex, int toIndex ) {
        throw new UnsupportedOperationException("ListIterator isn't supported. Please use iterator() instead.");
    }

    /**
     * The wrapper makes removal through the iterator reset the cursor; indexOf, lastIndexOf and
     * for-each loops over this set go through it as well.
     */
    public final Iterator<E> iterator() {
        return new CursorIterator(super.iterator());
    }

    /**
     * The reset is needed because a cursor already at the requested index returns its cached
     * element without touching the iterator: after get(0) returns a and a is removed, get(0) would
     * return a again.
     */
    public final boolean remove( Object o ) {
        boolean result = super.remove(o);
        if ( result ) {
            cursor.reset();
        }
        return result;
    }

    public final boolean removeAll( Collection<?> c ) {
        boolean result = super.removeAll(c);
        if ( result ) {
            cursor.reset();
        }
        return result;
    }

    public final boolean retainAll( Collection<?> c ) {
        boolean result = super.retainAll(c);
        if ( result ) {
            cursor.reset();
        }
        return result;
    }

    public final void clear() {
        super.clear();
        cursor.reset();
    }

    /**
     * No constructor of this class runs during deserialization, so the transient cursor would stay
     * null and get would fail without this.
     */
    private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        this.resetCursor();
    }

    final class CursorIterator implements Iterator<E> {
        private final Iterator<E> delegate;
        private IndexedLinkedSet owner = IndexedLinkedSet.this;

        private CursorIterator( final Iterator<E> delegate ) {
            super();
            this.delegate = delegate;
        }

        public final boolean hasNext() {
            return delegate.hasNext();
        }

        public final E next() {
            return delegate.next();
        }

        public final void remove() {
            delegate.remove();
            owner.cursor.reset();
        }
    }

    /**
     * position is the index of current, with -1 meaning there is no live iterator; iterator stands
     * just after current.
     */
    final class Cursor2 {
        private int position;
        E current;
        private Iterator<E> iterator;
        private IndexedLinkedSet owner = IndexedLinkedSet.this;

        private Cursor2() {
            position = -1;
        }

        final void seek( int i ) {
            if ( i < 0 || i >= owner.size() ) {
                throw new IndexOutOfBoundsException(
                        String.format(
                                "Index %d is out of bounds (collection size is %d)", i, owner.size()
                        )
                );
            }

            if ( position == -1 || position > i ) {
                // Uses the superclass iterator rather than the wrapper, so that iterator.remove()
                // in removeCurrent does not reset this cursor halfway through; a target behind the
                // current position must restart here because the iterator only moves forward.
                iterator = IndexedLinkedSet.super.iterator();
                current = iterator.next();
                position = 0;
            }

            try {
                while ( position < i ) {
                    current = iterator.next();
                    position++;
                }
            } catch ( ConcurrentModificationException e ) {
                // After the reset, the recursive seek restarts from a fresh iterator at the head.
                reset();
                seek(i);
            }
        }

        public final E removeCurrent() {
            E previous = current;

            iterator.remove();

            // If the removed element was the last one, no element takes its index, so the cursor
            // is cleared and the next seek starts again from the head.
            if ( iterator.hasNext() ) {
                current = iterator.next();
            } else {
                reset();
            }

            return previous;
        }

        public final void reset() {
            position = -1;
            current = null;
            iterator = null;
        }
    }
}
