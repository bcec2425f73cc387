package com.miremex.engine.internal;

import java.util.Iterator;

/** An iterator its list keeps up to date until it is closed. */
public interface ClosableIterator<E> extends Iterator<E> {

    /** Stops the list from tracking this iterator. */
    void close();
}
