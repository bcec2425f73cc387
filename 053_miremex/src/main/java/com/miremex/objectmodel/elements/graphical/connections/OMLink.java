package com.miremex.objectmodel.elements.graphical.connections;

/**
 * A link in a system-dynamics diagram.
 */
public interface OMLink extends IConnection {
}
