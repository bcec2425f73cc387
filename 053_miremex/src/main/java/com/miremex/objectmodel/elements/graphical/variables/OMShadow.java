package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.graphical.connections.IConnectable;

/**
 * A shadow of a system-dynamics variable: a second place on the diagram the variable is drawn at
 * and connected from; it is a child of the variable it stands for.
 */
public interface OMShadow extends IConnectable {
}
