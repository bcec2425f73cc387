package com.miremex.engine.internal;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Abstract collection implementation that filters another collection based on a contract.
 * To implement a filtered collection, subclass this class and override the {@code accept(E)} method,
 * and optionally specify the type of elements which can be accepted.
 *
 * @param <E> the type of elements in this collection
 */
public abstract class FilteredCollection<E> implements Serializable, Collection<E>
{
    /**
     * Constructs a filtered collection on a specified source collection using the
     * generic type argument of the subclass to determine
     * the acceptable subset of elements.
     * @param source source collection to filter
     */
    public FilteredCollection(Collection source) {
        this(source, null);
    }

    /**
     * Constructs a filtered collection on a specified source collection using the specified
     * class as the acceptable subset of elements.
     * @param source source collection to filter
     * @param acceptedElementType acceptable subset of elements
     */
    public FilteredCollection(Collection source, Class<?> acceptedElementType) {
        // Rejects a null source at once, before the type lookup and the counting loop.
        if (source == null) {
            throw new NullPointerException();
        }
        this.source = source;
        // Reads the type argument the direct subclass gives its superclass. It must be a plain
        // class or the cast throws.
        this.elementType = acceptedElementType != null ?
            acceptedElementType : (Class)((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        // count is taken once, on the first call to size. size and isEmpty do not follow later
        // changes to source, while contains and iteration read source live.
        this.count = -1;
    }


    /**
     * Return <code>true</code> to accept an element or <code>false</code> to skip it.
     * @param element element to be filtered out or accepted for this collection
     * @return <code>true</code> to accept the element, <code>false</code> to skip it
     */
    protected boolean accept(E element) {
        return true;
    }

    /**
     * The instance check runs first, so accept only ever sees E values. null never matches because
     * isInstance(null) is false.
     */
    private boolean matchesFilter(Object o) {
        return elementType.isInstance(o) && accept((E) o);
    }


    public int size() {
        if (count < 0) {
            int n = 0;
            for(Object o : source) {
                if (matchesFilter(o)) ++n;
            }
            count = n;
        }
        return count;
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    public boolean contains(Object o) {
        return matchesFilter(o) && source.contains(o);
    }

    public Object[] toArray() {
        // fill an array sized to the count of matching elements
        return toArray(new Object[size()]);
    }

    /**
     * The array is filled from a live pass over source. The stored count is only a capacity hint.
     */
    public <T> T[] toArray(T[] specRef) {
        Collection array = new ArrayList(size());
        for(Object e : this) {
            if (matchesFilter(e)) {
                array.add(e);
            }
        }
        return (T[]) array.toArray(specRef);
    }

    public Iterator<E> iterator() {
        return new FilteredIterator<>();
    }

    public boolean containsAll(Collection<?> c) {
        for (Object o : c) {
            if (!contains(o)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The view is read-only, so every mutator throws.
     */
    public boolean add(E e) {
        throw new UnsupportedOperationException();
    }

    public boolean remove(Object o) {
        throw new UnsupportedOperationException();
    }

    public boolean addAll(Collection<? extends E> c) {
        throw new UnsupportedOperationException();
    }

    public boolean removeAll(Collection<?> c) {
        throw new UnsupportedOperationException();
    }

    public boolean retainAll(Collection<?> c) {
        throw new UnsupportedOperationException();
    }

    public void clear() {
        throw new UnsupportedOperationException();
    }

    @Override public String toString()
    {
        Iterator<E> it = this.iterator();
        if (! it.hasNext())
            return "[]";

        StringBuilder sb = new StringBuilder();
        sb.append('[');
        for (;;) {
            E e = it.next();
            // Guards against infinite recursion when the collection contains itself.
            sb.append(e == this ? "(this Collection)" : e);
            if (! it.hasNext())
                return sb.append(']').toString();
            sb.append(", ");
        }
    }

    private Collection source;
    private Class<?> elementType;
    private int count;

    private static final long serialVersionUID = -3892234568482134938L;


    /**
     * A look-ahead iterator: it always holds the next matching element, and hasNext tells whether
     * one was found.
     */
    private class FilteredIterator<T> implements Iterator<T>
    {
        /**
         * Advances to the first matching element, so hasNext is correct before any call to next.
         */
        public FilteredIterator() {
            source = FilteredCollection.this.source.iterator();
            while(source.hasNext()) {
                next = (T) source.next();
                if (matchesFilter(next)) {
                    hasNext = true;
                    break;
                }
            }
        }

        public boolean hasNext() {
            return hasNext;
        }

        /**
         * Returns the held element, then advances past non-matching elements to the next match.
         */
        public T next() {
            T result = (T) next;
            for(;;) {
                if (source.hasNext()) {
                    next = (T) source.next();
                } else {
                    hasNext = false;
                    break;
                }
                if (matchesFilter(next)) {
                    break;
                }
            }
            return result;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        private Object next;
        private boolean hasNext = false;
        private Iterator source;
    }
}
