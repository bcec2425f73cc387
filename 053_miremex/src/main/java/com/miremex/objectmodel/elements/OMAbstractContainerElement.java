package com.miremex.objectmodel.elements;

/**
 * A model element that holds other elements.
 */
public interface OMAbstractContainerElement extends OMAbstractModelElement, IContainer {
}
