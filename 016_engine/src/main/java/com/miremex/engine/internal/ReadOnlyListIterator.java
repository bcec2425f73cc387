/*
 * Wraps a ListIterator so callers can move both ways and read indices, while add, set and remove
 * always throw UnsupportedOperationException.
 */
package com.miremex.engine.internal;

import java.util.ListIterator;

public class ReadOnlyListIterator<E> implements ListIterator<E> {

  /**
   * Every read delegates here, so this view shares its cursor position with whoever else holds the
   * wrapped iterator.
   */
  private final ListIterator<E> iterator;

  public ReadOnlyListIterator(ListIterator<E> iterator) {
    this.iterator = iterator;
  }

  @Override
  public boolean hasNext() {
    return iterator.hasNext();
  }

  @Override
  public E next() {
    return iterator.next();
  }

  @Override
  public boolean hasPrevious() {
    return iterator.hasPrevious();
  }

  @Override
  public int nextIndex() {
    return iterator.nextIndex();
  }

  @Override
  public E previous() {
    return iterator.previous();
  }

  @Override
  public int previousIndex() {
    return iterator.previousIndex();
  }

  @Override
  public void add(E element) {
    // Mutating calls never reach the wrapped iterator.
    throw new UnsupportedOperationException(Messages.mmd);
  }

  @Override
  public void set(E element) {
    throw new UnsupportedOperationException(Messages.mmd);
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException(Messages.mmd);
  }
}
