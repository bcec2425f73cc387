/*
 * Holds one value, plus a supplier that refresh reads again. With the value constructor the
 * supplier returns the initial value, so refresh restores it; with the empty constructor it
 * returns null.
 */
package com.miremex.ui;

import java.util.function.Supplier;

public class ValueHolder<T> {
    private final Supplier<T> supplier;
    private T value;

    public ValueHolder() {
        this.supplier = () -> null;
    }

    public ValueHolder(T value) {
        this.supplier = () -> value;
        this.value = value;
    }

    public ValueHolder(Supplier<T> supplier) {
        this.supplier = supplier;
        this.value = supplier.get();
    }

    public void refresh() {
        setValue(supplier.get());
    }

    public boolean setValue(T value) {
        // Compares references rather than using equals, and returns whether the stored value
        // changed; storing the same object again returns false.
        if (this.value != value) {
            this.value = value;
            return true;
        } else {
            return false;
        }
    }

    public T getValue() {
        return value;
    }

    /** The value ({@link #getValue()}). */
    public T get() {
        return value;
    }

    /** Sets the value ({@link #setValue}). */
    public boolean set(T value) {
        return setValue(value);
    }

    /**
     * Drops the value: the holder holds null.
     */
    public void clear() {
        setValue(null);
    }
}
