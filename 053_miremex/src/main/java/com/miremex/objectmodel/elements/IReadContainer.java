package com.miremex.objectmodel.elements;

import java.util.Collection;

/**
 * An element whose children can be read.
 */
public interface IReadContainer<T extends OMAbstractModelElement> {

    Collection<? extends T> getChildren();
}
