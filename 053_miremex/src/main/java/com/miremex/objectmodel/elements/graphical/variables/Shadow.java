package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * A shadow of a system-dynamics variable, kept among the variable's elements.
 */
public class Shadow extends AbstractGraphicalElement implements OMShadow {
}
