package com.miremex.engine.internal;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Simple list which is aimed to contain int (primitive types).
 * It is intended to be specialized collections for
 * internal engine need.
 * Note: It is not thread-safe list.
 */
public class IntList implements Serializable {
  private static final long serialVersionUID = -1418539282564717989L;
  /**
   * Invariant: 0 <= size <= data.length. Slots at size and beyond hold no elements.
   */
  private int[] data = null;
  private int size = 0;

  /**
   * Creates new instance with default size (10).
   */
  public IntList() {
    this(10);
  }

  /**
   * Creates new instance with predefined size
   * 
   * @param capacity Contains capacity size of list
   * @throws IllegalArgumentException if negative size specified
   */
  public IntList(int capacity) {
    // Zero is allowed; the first add then grows the array to 1.
    if (capacity < 0) {
      throw new IllegalArgumentException("capacity " + capacity);
    }
    this.data = new int[capacity];
    this.size = 0;
  }

  /**
   * Returns element at specified index.
   * That method works without any additional wrapping 
   * @param index Contains element index to be retrieved
   * @return Integer value which is placed at that index
   */
  public int get(int index) {
    checkIndex(index);
    return this.data[index];
  }

  /**
   * Return size of list of integer values.
   * 
   * @return Current number of elements inside list
   */
  public int getSize() {
    return size;
  }

  /**
   * Adds specified integer value to the end of list
   * Method performance is amortized constant. If you can estimate
   * future capacity of list, ensureCapacity method data.length resize costs.
   * 
   * @param value Integer value should be added to the end of list
   */
  public void add(int value) {
    checkPositionIndex(this.size);
    ensureCapacity(this.size + 1);
    this.data[this.size] = value;
    ++this.size;
  }

  /**
   * Ensure that current list will have enough capacity
   * 
   * @param minCapacity Expected minimal capacity of list
   */
  public void ensureCapacity(int minCapacity) {

    if (minCapacity > this.data.length) {
      // Grows by about half plus one: 10 -> 16 -> 25, and 0 -> 1.
      int newCapacity = (this.data.length * 3) / 2 + 1;
      int[] oldData = this.data;
      // Sometimes it is more efficient to increase capacity
      // without sertanty that it will be used later.
      this.data = new int[newCapacity < minCapacity ? minCapacity : newCapacity];
      // Only the first size slots are live, so only those are copied.
      System.arraycopy(oldData, 0, this.data, 0, this.size);
    }
  }

  /**
   * Trims the capacity of this IntList instance to be the list's current size.
   * An application can use this operation to minimize the storage of an
   * IntList instance.
   */
  public void trimToSize() {
    if (this.size < this.data.length) {
      // Replaces the array with an exact-size copy; this does nothing when the list is already
      // full.
      this.data = toArray();
    }
  }

  /**
   * Returns copy of inner values.
   * Note that this method does not provide any kind of synchronization.
   * @return Returns simple int array of this instance
   */
  public int[] toArray() {
    // Returns an independent copy of exactly size elements; changing it does not affect the list.
    return Arrays.copyOf(this.data, this.size);
  }

  /**
   * Checks that the index refers to an existing element
   * @param index Index of element should be checked
   */
  private final void checkIndex(int index) {
    if (index < 0 || index >= this.size) {
      throw new IndexOutOfBoundsException("Should be at least 0 and less than " + this.size + ", found " + index);
    }
  }

  private final void checkPositionIndex(int index) {
    if (index < 0 || index > this.size) {
      throw new IndexOutOfBoundsException("Should be at least 0 and at most " + this.size + ", found " + index);
    }
  }
}
