/*
 * A mutable int, starting at zero, that callers update directly.
 */
package com.miremex.ui;

public class Counter
{
    public int value = 0;
}
