/*
 * Chains already-created iterators into one and returns their elements in order, skipping
 * exhausted ones. Removal is rejected.
 */
package com.miremex.libraries.processmodeling;

import java.util.Iterator;
import java.util.NoSuchElementException;

final class IteratorChainIterator<E>
implements Iterator<E> {
  
  private final Iterator<E>[] iterators;

  private int index;
  
  public IteratorChainIterator(Iterator<E>... iterators) {
    this.iterators = iterators;
    index = 0;
    // Moves past iterators that are already empty, so the first call to hasNext() is correct.
    advance();
  }
  
  @Override
  public final boolean hasNext() {
    // Valid because advance() keeps index on an iterator that still has elements, or past the end.
    return index < iterators.length;
  }

  @Override
  public final E next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    // Consumes from the shared iterator itself, so outside use of the same iterator changes what
    // is returned here.
    E res = iterators[index].next();
    advance();
    return res;
  }

  private void advance() {
    while (index < iterators.length && !iterators[index].hasNext()) {
      index++;
    }
  }
  
  /**
   * Кидает UnsupportedOperationException
   */
  @Override
  public final void remove() {
    throw new UnsupportedOperationException(Messages.a(Messages.en));
  }

}
