/*
 * Connection with settable source and target ends, each an IConnectable.
 */
package com.miremex.objectmodel.elements.graphical.connections;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A connection between two connectable elements.
 */
public interface IConnection extends OMAbstractGraphicalElement {

    /**
     * The implementations shown start with both ends null until they are set.
     */
    IConnectable getSource();

    void setSource(IConnectable source);

    IConnectable getTarget();

    void setTarget(IConnectable target);
}
