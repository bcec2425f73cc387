package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * A 3D object.
 */
public class Object3D extends AbstractShape implements OMObject3D {
}
