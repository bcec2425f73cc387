package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A causal-loop label of a system-dynamics diagram.
 */
public interface OMCausalLoop extends OMAbstractGraphicalElement {
}
