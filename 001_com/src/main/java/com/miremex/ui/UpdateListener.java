/*
 * Declares a single no-argument refresh callback for implementing classes to provide.
 */
package com.miremex.ui;

public interface UpdateListener {
    public abstract void refresh();
}
