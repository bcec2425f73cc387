package com.miremex.objectmodel.elements.graphical.ports;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * A port of an agent type.
 */
public class Port extends AbstractGraphicalElement implements OMPort {
}
