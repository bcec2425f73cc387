/*
 * Keeps distinct non-null objects in an array that is replaced, never modified, on each change.
 * Writers are synchronized and publish a new array through a volatile field, while readers take
 * the current array without locking, so getElements returns a snapshot that later adds and removes
 * do not alter.
 */
package com.miremex.engine.internal;

import java.io.Serializable;

/**
 * Copy-on-write object sets. There are two modes: identity and equality.
 * The sets support multiple concurrent reading and multiple writing.
 */
public class ObjectSet implements Serializable {

    private final boolean identityMode;
    private volatile Object[] elements = EMPTY;

    private static final long serialVersionUID = -8950317069834366659L;

    private static final Object[] EMPTY = new Object[0];

    /** In this mode, objects are compared using the equality method. */
    public static final int MODE_EQUALS = 0;

    /** In this mode, objects are compared using identity. */
    public static final int MODE_IDENTITY = 1;


    public ObjectSet() {
        this(MODE_EQUALS);
    }

    /**
     * Any value other than the two mode constants is rejected.
     */
    public ObjectSet(int mode) {
        if (mode != MODE_EQUALS && mode != MODE_IDENTITY) {
            throw new IllegalArgumentException();
        }
        this.identityMode = mode == MODE_IDENTITY;
    }

    public synchronized void add(Object element) {
        if (element == null) {
            throw new IllegalArgumentException();
        }
        for(Object current : elements) {
            if (identityMode) {
                if (element == current) return;
            } else {
                if (element.equals(current)) return;
            }
        }
        // Appends at the end, so elements keep insertion order; a duplicate has already returned
        // without copying.
        Object[] copy = new Object[elements.length + 1];
        System.arraycopy(elements, 0, copy, 0, elements.length);
        copy[copy.length - 1] = element;
        elements = copy;
    }

    public Object[] getElements() {
        return elements;
    }

    public boolean isEmpty() {
        return elements.length == 0;
    }

    public synchronized void remove(Object element) {
        if (element == null) {
            throw new IllegalArgumentException();
        }
        Object[] current = elements;
        for(int i = 0; i < current.length; ++i) {
            Object value = current[i];
            if (identityMode) {
                if (element != value) continue;
            } else {
                if (!element.equals(value)) continue;
            }

            // Removing the sole element reuses the shared EMPTY array instead of allocating a new
            // zero-length one.
            if (current.length == 1) {
                elements = EMPTY;
            } else {
                Object[] copy = new Object[current.length - 1];
                // Copies the parts before and after index i: for [a,b,c] with i=1 this gives
                // [a,c]. Only the first match is removed, which suffices because add keeps
                // elements distinct.
                System.arraycopy(current, 0, copy, 0, i);
                System.arraycopy(current, i + 1, copy, i, current.length - i - 1);
                elements = copy;
            }
            break;
        }
    }

    public int size() {
        return elements.length;
    }

    public synchronized void clear() {
        this.elements = EMPTY;
    }

}
