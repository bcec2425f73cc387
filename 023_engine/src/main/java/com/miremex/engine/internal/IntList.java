package com.miremex.engine.internal;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A simple variable length list of int primitives.
 */
public class IntList implements Serializable
{
    private int[] values;
    private int size;


    public IntList() {
        this(10);
    }

    /**
     * Negative capacity is rejected. Zero is allowed because ensureCapacity always grows to at
     * least the requested size.
     */
    public IntList(int initialCapacity) {
        values = null;
        size = 0;
        if (initialCapacity < 0) {
            throw new IllegalArgumentException("capacity "+initialCapacity);
        }
        values = new int[initialCapacity];
        size = 0;
    }

    public int get(int index) {
        checkIndex(index);
        return values[index];
    }

    public int size() {
        return size;
    }

    public void add(int value) {
        checkInsertIndex(size);
        ensureCapacity(size + 1);
        values[size] = value;
        size++;
    }

    /**
     * Increases the capacity of this collection that it can hold the requested
     * number of elements without reallocating the internal elements storage table.
     * This method has no effect if the current storage table is already large enough.
     * @param minCapacity requested number of elements that the object can hold
     */
    public void ensureCapacity(int minCapacity) {
        if (minCapacity > this.values.length) {
            // Grows by half plus one, so 10 becomes 16, then 25. From 0 the formula gives 1, and
            // minCapacity wins whenever it is larger. Only the first size elements are copied.
            int newCapacity = this.values.length * 3 / 2 + 1;
            int[] old = this.values;
            this.values = new int[newCapacity < minCapacity ? minCapacity : newCapacity];
            System.arraycopy(old, 0, this.values, 0, size);
        }
    }

    /**
     * Trims the capacity of this collection to be the collection's current
     * number of elements. An application can use this operation to minimize
     * the storage of this collection.
     */
    public void trim() {
        if (size < values.length) {
            values = toArray();
        }
    }

    /**
     * Returns a new array of exactly size elements, so later changes to it do not touch the list.
     */
    public int[] toArray() {
        return Arrays.copyOf(values, size);
    }

    /**
     * Valid indexes are 0 to size - 1. Allocated slots beyond size are unreachable.
     */
    private final void checkIndex(int index) {
        if(index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Should be at least 0 and less than " + size + ", found " + index);
        }
    }

    private final void checkInsertIndex(int index) {
        if(index < 0 || index > size) {
            throw new IndexOutOfBoundsException("Should be at least 0 and at most " + size + ", found " + index);
        }
    }

    private static final long serialVersionUID = -1418539282564717989L;
}
