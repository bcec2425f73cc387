package com.miremex.engine.internal;

import java.io.Serializable;
import java.util.Set;

/**
 * Abstract set implementation that filters another set based on a contract.
 * To implement a filtered set, subclass this class and override the {@code accept(E)} method,
 * and optionally specify the type of elements which can be accepted.
 *
 * @param <E> the type of elements in this set
 */
public abstract class FilteredSet<E> extends FilteredCollection<E> implements Serializable, Set<E>
{
    /**
     * Constructs a filtered set on a specified source set using the
     * generic type argument of the subclass to determine
     * the acceptable subset of elements.
     * @param source source set to filter
     */
    public FilteredSet(Set source) {
        // The element type comes from the type argument the direct subclass gives this class. If
        // that argument is not a plain class, the cast in FilteredCollection throws
        // ClassCastException.
        super(source);
    }

    /**
     * Constructs a filtered set on a specified source set using the specified
     * class as the acceptable subset of elements.
     * @param source source set to filter
     * @param acceptedElementType acceptable subset of elements
     */
    public FilteredSet(Set source, Class<?> acceptedElementType) {
        super(source, acceptedElementType);
    }

    private static final long serialVersionUID = 8835844364289977023L;
}
