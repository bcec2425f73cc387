package com.miremex.ui;

/**
 * Pairs a conversion on T with the reverse step that undoes it.
 */
public interface Converter<T> {

    /**
     * Converts the incoming value
     *
     * @param value
     *         incoming value
     */
    T convert(T value);

    /**
     * Converts value back
     *
     * @param value
     *         converted value
     */
    T reverse(T value);
}
