/*
 * Joins the disposable iterator with ListIterator's bidirectional operations.
 */
package com.miremex.engine.internal;

import java.util.ListIterator;

public interface DisposableListIterator<E> extends DisposableIterator<E>, ListIterator<E> {
}
