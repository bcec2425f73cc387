/*
 * Merges CursorIterator and ListIterator into one type without adding members.
 */
package com.miremex.engine.internal;

import java.util.ListIterator;

public interface ExtendedListIterator<E> extends CursorIterator<E>, ListIterator<E> {
}
