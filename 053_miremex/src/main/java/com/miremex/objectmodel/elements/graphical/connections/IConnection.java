package com.miremex.objectmodel.elements.graphical.connections;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A connection between two connectable elements.
 */
public interface IConnection extends OMAbstractGraphicalElement {
}
