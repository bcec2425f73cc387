/*
 * Walks the elements of several Iterable sources in order, as one iterator. It opens each source's
 * iterator only when reaching it, and advance() steps past empty sources. Removal is rejected.
 */
package com.miremex.libraries.processmodeling;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Итератор, последовательно обходящий элементы всех переданных Iterable
 * @param <E> тип элементов
 */
final class IterableChainIterator<E>
implements Iterator<E> {
  
  private final Iterable<E>[] iterables;

  /**
   * Iterator of iterables[index]; it becomes null once every source is used up.
   */
  private Iterator<E> current;
  
  private int index;
  
  public IterableChainIterator(Iterable<E>... iterables) {
    this.iterables = iterables;
    index = 0;
    current = iterables[index].iterator();
    // Skips empty leading sources, so hasNext() can rely on index alone.
    advance();
  }
  
  @Override
  public final boolean hasNext() {
    // Holds because advance() leaves current with a next element whenever index is in range.
    // Example: for sources [], [a], [], the constructor moves to index 1, and after a is returned
    // advance() reaches index 3, so this is false.
    return index < iterables.length;
  }

  @Override
  public final E next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    E res = current.next();
    advance();
    return res;
  }

  private void advance() {
    while (index < iterables.length && !current.hasNext()) {
      index++;
      current = (index < iterables.length) ? iterables[index].iterator() : null; 
    }
  }
  
  /**
   * Кидает исключение UnsupportedOperationException
   */
  @Override
  public final void remove() {
    throw new UnsupportedOperationException(Messages.a(Messages.en));
  }

}
