package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * A 3D object.
 */
public interface OMObject3D extends OMAbstractShape {

    String getXCode();
    String getYCode();
    String getZCode();
    String getScaleCode();
    String getRotationCode();
}
