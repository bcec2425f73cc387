package com.miremex;

/**
 * Holds one value that is read and replaced through it.
 *
 * @param <T> type of the value held
 */
public interface IValueHolder<T> {

    Object get();

    void set(Object value);
}
