/*
 * Holds a mutable int count, zero by default, that package code reads and updates through the
 * field directly.
 */
package com.miremex.libraries.processmodeling;

import java.io.Serializable;

final class Counter implements Serializable {
    private static final long serialVersionUID = 1L;
    int count;

    Counter() {
        this(0);
    }

    Counter(int count) {
        this.count = count;
    }

    @Override
    public final String toString() {
        return super.toString();
    }
}
