/*
 * An image's position, size, scale and rotation given as code, along with the expression that
 * picks which picture is shown.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * An image.
 */
public interface OMImage extends OMAbstractShape {

    String getXCode();
    String getYCode();
    String getZCode();
    String getWidthCode();
    String getHeightCode();
    String getScaleXCode();
    String getScaleYCode();
    String getRotationCode();
    String getImageIndexExpression();
}
