package com.miremex.ui;

/**
 * A wizard page holding part of the wizard's element: on finish the wizard has each page write
 * its values into the element.
 */
public interface ElementHolder<T> {

    void applyChanges();

    /**
     * @return the element the page edits
     */
    T getElement();
}
