package com.miremex.engine.internal;

import java.util.ListIterator;

/** A list iterator its list keeps up to date until it is detached. */
public interface IndexedListIterator<E> extends DetachableIterator<E>, ListIterator<E> {
}
