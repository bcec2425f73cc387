package com.miremex.engine.internal;

import java.util.Iterator;

/** The iterator side of an {@link EditableListIterator}. */
public interface ElementIterator<E> extends Iterator<E> {
}
