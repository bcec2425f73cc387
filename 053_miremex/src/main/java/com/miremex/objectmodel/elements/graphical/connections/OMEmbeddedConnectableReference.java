package com.miremex.objectmodel.elements.graphical.connections;

import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;

/**
 * An end of a connection that is an item (a port, a variable, ...) inside an embedded object: the
 * embedded object and the name of the item in the object's agent class.
 */
public interface OMEmbeddedConnectableReference extends IConnectable {

    OMEmbeddedObject getEmbeddedObject();

    String getItemName();

    /**
     * @return the item in the embedded object's agent class; null while it can't be found
     */
    IConnectable getItem();

    boolean isResolved();
}
