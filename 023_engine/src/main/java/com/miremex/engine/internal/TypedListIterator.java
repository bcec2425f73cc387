/*
 * Joins DisposableIterator and ListIterator into one type without adding members.
 */
package com.miremex.engine.internal;

import java.util.ListIterator;

public interface TypedListIterator<E> extends DisposableIterator<E>, ListIterator<E>
{
}
