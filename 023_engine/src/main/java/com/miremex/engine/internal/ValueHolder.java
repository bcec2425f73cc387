package com.miremex.engine.internal;

/**
 * A mutable slot for one value, for handing results out of a job or an anonymous class.
 */
public final class ValueHolder<T> {

    private T value;

    public ValueHolder() {
    }

    public ValueHolder(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
