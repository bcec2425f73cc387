package com.miremex.objectmodel.elements.graphical;

/**
 * An element the user may move on the diagram.
 */
public interface IMovable extends OMAbstractGraphicalElement {
}
