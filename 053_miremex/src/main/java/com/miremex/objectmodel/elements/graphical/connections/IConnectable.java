package com.miremex.objectmodel.elements.graphical.connections;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * An element that connections can join.
 */
public interface IConnectable extends OMAbstractGraphicalElement {
}
