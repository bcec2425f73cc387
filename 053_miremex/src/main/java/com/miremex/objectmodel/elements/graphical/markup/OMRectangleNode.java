package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A rectangular node.
 */
public interface OMRectangleNode extends OMAbstractAreaMarkup, OMAbstractRectangleMarkup {
}
