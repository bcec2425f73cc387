/*
 * An iterator that yields only those source elements that are instances of a given class. It reads
 * one element ahead, so hasNext never touches the source.
 */
package com.miremex.ui;

import java.util.Iterator;

public class FilteredIterable<T> implements Iterator<T>
{

    private T nextElement;
    private final Class<T> elementType;
    private final Iterator<?> source;

    public FilteredIterable(Iterable<?> source, Class<T> elementType)
    {
        this(source.iterator(), elementType);
    }

    public FilteredIterable(Iterator<?> source, Class<T> elementType)
    {
        this.elementType = elementType;
        this.source = source;
        advance();
    }

    /**
     * Pulls from the source until it finds an instance or the source runs out. Nulls are never
     * instances, so they are skipped.
     */
    private void advance()
    {
        nextElement = null;
        while ((source.hasNext()) && (nextElement == null))
        {
            Object element = source.next();
            if (elementType.isInstance(element)) {
                nextElement = ((T)element);
            }
        }
    }

    @Override
    public boolean hasNext()
    {
        return nextElement != null;
    }

    /**
     * Past the end this does not throw; it returns null.
     */
    @Override
    public T next()
    {
        T result = nextElement;
        advance();
        return result;
    }

    @Override
    public void remove()
    {
        throw new UnsupportedOperationException("remove is unsupported");
    }

}
