/*
 * Joins ElementIterator and the standard ListIterator into one type, adding no members.
 */
package com.miremex.engine.internal;

import java.util.ListIterator;

public interface EditableListIterator<E> extends ElementIterator<E>, ListIterator<E> {

}
