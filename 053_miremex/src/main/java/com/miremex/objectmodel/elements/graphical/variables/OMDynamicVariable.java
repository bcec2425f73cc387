package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A system-dynamics variable.
 */
public interface OMDynamicVariable extends OMAbstractGraphicalElement {

    boolean isArray();

    void setArray(boolean array);
}
