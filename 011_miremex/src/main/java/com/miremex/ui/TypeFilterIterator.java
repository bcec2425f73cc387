package com.miremex.ui;

/**
 * The elements of a source that are instances of a type: {@link FilteredIterable} under the name
 * the writers of experiments and shapes use.
 */
public class TypeFilterIterator<T> extends FilteredIterable<T>
{
    public TypeFilterIterator(Iterable<?> source, Class<T> elementType)
    {
        super(source, elementType);
    }
}
