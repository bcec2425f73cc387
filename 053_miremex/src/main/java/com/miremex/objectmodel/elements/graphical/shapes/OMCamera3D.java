/*
 * A 3D camera's position and rotation about the x and z axes, given as code.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A 3D camera.
 */
public interface OMCamera3D extends OMAbstractGraphicalElement {

    String getXCode();
    String getYCode();
    String getZCode();
    String getRotationXCode();
    String getRotationZCode();
}
