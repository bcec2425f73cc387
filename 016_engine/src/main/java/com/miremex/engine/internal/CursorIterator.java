/*
 * Adds one operation, reset, to the standard Iterator contract.
 */
package com.miremex.engine.internal;

import java.util.Iterator;

public interface CursorIterator<E> extends Iterator<E> {

  void reset();

}
