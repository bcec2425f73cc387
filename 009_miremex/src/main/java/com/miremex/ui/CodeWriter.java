package com.miremex.ui;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * Generator for parts of auto-generated Java code.
 *
 * @param <T> type of the elements it writes code for
 */
public interface CodeWriter<T>
{
    /**
     * Write code scaffold for the specified element to the destination
     */
    void write(T element, StringBuilder destination, CodeWriter<OMAbstractModelElement> codeWriter);
}
