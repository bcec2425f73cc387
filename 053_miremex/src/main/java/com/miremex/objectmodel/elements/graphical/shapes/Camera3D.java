package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * A 3D camera.
 */
public class Camera3D extends AbstractGraphicalElement implements OMCamera3D {
}
