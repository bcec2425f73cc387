/*
 * Set that keeps insertion order and also answers some List index operations by walking that
 * order. A cursor remembers where the last get or remove(index) stopped, so a request for the same
 * or a later index continues from there instead of rescanning. Removals through the set or its
 * iterator reset the cursor. Inserting or replacing at an index, list iterators and sublists throw
 * UnsupportedOperationException.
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
 * Class is used internally and is not supposed for public use.
 */
public class OrderedUniqueList<E> extends LinkedHashSet<E> implements List<E>
{

    private static final long serialVersionUID = 2658519390528212908L;

    // remembers the position of the last index-based access
    private transient Cursor2 cursor;

    private void resetCursor()
    {
        cursor = new Cursor2();
    }

    public OrderedUniqueList()
    {
        super();
        resetCursor();
    }

    public OrderedUniqueList( Collection<? extends E> c )
    {
        super( c );
        resetCursor();
    }

    public OrderedUniqueList( int initialCapacity, float loadFactor )
    {
        super( initialCapacity, loadFactor );
        resetCursor();
    }

    public OrderedUniqueList( int initialCapacity )
    {
        super( initialCapacity );
        resetCursor();
    }

    /**
     * A copy of this list in reverse order: the one type that is both the reversed set and the
     * reversed list.
     */
    @Override
    public OrderedUniqueList<E> reversed()
    {
        // Sized to the current count so filling it need not rehash. Elements are appended in
        // reversed iteration order, giving a separate list that later changes to this one do not
        // affect.
        OrderedUniqueList<E> result = new OrderedUniqueList<E>( size() );
        for ( E e : super.reversed() )
        {
            result.add( e );
        }
        return result;
    }

    @Override
    public boolean addAll( int index, Collection<? extends E> c )
    {
        throw new UnsupportedOperationException( "Unsupported operation. Please use addAll( collection ) instead" );
    }

    public E get( int index )
    {
        // Forward access is cheap: after get(3), get(4) advances one step. get(2) restarts from
        // the first element and walks two steps.
        Cursor2 c = cursor;
        c.seek( index );
        return c.current;
    }

    public E set( int index, E element )
    {
        throw new UnsupportedOperationException( //
                "The only supported index-based operations are get(index), remove(index) and indexOf()" );
    }

    public void add( int index, E element )
    {
        throw new UnsupportedOperationException( //
                "The only supported index-based operations are get(index), remove(index) and indexOf()" );
    }

    public E remove( int index )
    {
        Cursor2 c = cursor;
        c.seek( index );
        // Removes the element at the cursor and leaves the cursor on its successor at the same
        // index. Repeated remove(0) calls therefore empty the list front to back without
        // rescanning.
        return c.popCurrent();
    }

    public int indexOf( Object o )
    {
        // Counts the elements before the first match. If nothing matches, the count ends equal to
        // size(), e.g. 2 for a two-element list, which the return turns into -1.
        int index = 0;
        if ( o != null )
        {
            for ( Iterator<E> iterator = iterator(); iterator.hasNext(); )
            {
                E e = iterator.next();
                if ( o.equals( e ) )
                    break;
                index++;
            }
        }
        else
        {
            for ( Iterator<E> iterator = iterator(); iterator.hasNext(); )
            {
                E e = iterator.next();
                if ( e == null )
                    break;
                index++;
            }
        }

        return index < size() ? index : -1;
    }

    public int lastIndexOf( Object o )
    {
        // Elements are unique, so the last match is the only one, but the whole set is still
        // walked.
        int pos = 0, found = -1;
        if ( o != null )
        {
            for ( E one : this )
            {
                if ( o.equals( one ) )
                    found = pos;
                ++pos;
            }
        }
        else
        {
            for ( E one : this )
            {
                if ( one == null )
                    found = pos;
                ++pos;
            }
        }

        return found;
    }

    public ListIterator<E> listIterator()
    {
        throw new UnsupportedOperationException( "ListIterator isn't supported. Please use iterator() instead." );
    }

    public ListIterator<E> listIterator( int index )
    {
        throw new UnsupportedOperationException( "ListIterator isn't supported. Please use iterator() instead." );
    }

    public List<E> subList( int fromIndex, int toIndex )
    {
        throw new UnsupportedOperationException( "ListIterator isn't supported. Please use iterator() instead." );
    }

    @Override
    public Iterator<E> iterator()
    {
        // Wrapped so that removing through the iterator also resets the cursor, which would
        // otherwise keep a stale position.
        return new TrackingIterator( super.iterator() );
    }

    @Override
    public boolean remove( Object o )
    {
        boolean result = super.remove( o );
        if ( result )
        {
            // The cursor is reset only when something was actually removed.
            cursor.reset();
        }

        return result;
    }

    @Override
    public boolean removeAll( Collection<?> c )
    {
        final boolean result = super.removeAll( c );
        if ( result )
        {
            cursor.reset();
        }

        return result;
    }

    @Override
    public boolean retainAll( Collection<?> c )
    {
        final boolean result = super.retainAll( c );
        if ( result )
        {
            cursor.reset();
        }

        return result;
    }

    @Override
    public void clear()
    {
        super.clear();
        cursor.reset();
    }

    private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        resetCursor(); //because of transient
    }

    /**
     * Holds an iterator over the underlying set plus the index and element it stands on. Index -1
     * means it has no position, so the next seek starts again from the first element.
     */
    private class Cursor2
    {
        int index = -1;
        E current;
        private Iterator<E> iterator;

        void seek( int idx )
        {
            // Checked against the live size before moving, so an empty list throws here rather
            // than inside iterator.next().
            if ( idx < 0 || idx >= size() )
                throw new IndexOutOfBoundsException(
                        String.format( "Index %d is out of bounds (collection size is %d)", idx, size() ) );

            // Starts a fresh iterator only when unpositioned or asked to move backwards. A forward
            // request reuses the current iterator.
            if ( index == -1 || index > idx )
            {
                iterator = OrderedUniqueList.super.iterator();
                current = iterator.next();
                index = 0;
            }

            try
            {
                while ( index < idx )
                {
                    current = iterator.next();
                    ++index;
                }
            }
            catch ( ConcurrentModificationException e )
            {
                // the set was modified since the last seek: start over
                reset();
                // After reset the index is -1, so the retry takes a fresh iterator from the first
                // element.
                seek( idx );
            }

        }

        public E popCurrent()
        {
            E t = current;
            try
            {
                // Removing through the iterator keeps it usable for the next() call below.
                iterator.remove();
            }
            catch ( ConcurrentModificationException e )
            {
                // the set was modified since the last seek: position a fresh iterator and retry
                int idx = index;
                reset();
                seek( idx );
                t = current;
                iterator.remove();
            }
            // When the removed element was the last one there is no successor, so the cursor drops
            // its position.
            if ( iterator.hasNext() )
            {
                current = iterator.next();
            }
            else
            {
                reset();
            }
            return t;
        }

        public void reset()
        {
            index = -1;
            current = null;
            iterator = null;
        }
    }

    private class TrackingIterator implements Iterator<E>
    {
        private final Iterator<E> delegate;

        private TrackingIterator( Iterator<E> iterator )
        {
            delegate = iterator;
        }

        @Override
        public boolean hasNext()
        {
            return delegate.hasNext();
        }

        @Override
        public E next()
        {
            return delegate.next();
        }

        @Override
        public void remove()
        {
            delegate.remove();
            // The cursor is reset only after the delegate's removal succeeds. If that removal
            // throws, the cursor keeps its position.
            cursor.reset();
        }
    }
}
