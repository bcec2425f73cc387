package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A 3D camera.
 */
public interface OMCamera3D extends OMAbstractGraphicalElement {
}
