package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * A 3D light.
 */
public class Light3D extends AbstractGraphicalElement implements OMLight3D {
}
