/*
 * Presents several collections as one read-only collection, in argument order. Iteration walks
 * each part lazily, and size sums the parts on every call, so changes to the parts show through.
 */
package com.miremex.objectmodel.elements.util;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A read-only view of several collections one after another; it follows changes of the
 * collections.
 */
public class JointCollection<T> extends AbstractCollection<T> {

    private final List<Collection<? extends T>> parts;

    @SafeVarargs
    public JointCollection(Collection<? extends T>... parts) {
        // Arrays.asList wraps the varargs array without copying it, so the list of parts has a
        // fixed length.
        this.parts = Arrays.asList(parts);
    }

    /**
     * @return a view of the collections one after another
     */
    @SafeVarargs
    public static <T> Collection<T> join(Collection<? extends T>... parts) {
        return new JointCollection<>(parts);
    }

    @Override
    public Iterator<T> iterator() {
        return new Iterator<T>() {
            private int part;
            private Iterator<? extends T> current = Collections.emptyIterator();

            @Override
            public boolean hasNext() {
                // Skips empty parts: with parts [a], [], [b], the loop moves past the empty one to
                // reach b before answering.
                while (!current.hasNext() && part < parts.size()) {
                    current = parts.get(part++).iterator();
                }
                return current.hasNext();
            }

            @Override
            public T next() {
                // Calling hasNext here moves current to the next non-empty part before reading
                // from it.
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return current.next();
            }
        };
    }

    @Override
    public int size() {
        int size = 0;
        for (Collection<? extends T> c : parts) {
            size += c.size();
        }
        return size;
    }
}
