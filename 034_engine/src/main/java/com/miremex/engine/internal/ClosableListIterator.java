package com.miremex.engine.internal;

import java.util.ListIterator;

/** A list iterator its list keeps up to date until it is closed. */
public interface ClosableListIterator<E> extends ClosableIterator<E>, ListIterator<E> {
}
