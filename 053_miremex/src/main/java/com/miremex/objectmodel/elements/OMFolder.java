package com.miremex.objectmodel.elements;

/**
 * A folder of the model tree.
 */
public interface OMFolder extends OMAbstractContainerElement {
}
