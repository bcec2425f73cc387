/*
 * A rectangle's fixed size and rotation, along with its position, scale, rotation, size and line
 * settings given as code.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.IFillable;
import com.miremex.objectmodel.elements.graphical.ILineColorable;

/**
 * A rectangle.
 */
public interface OMRectangle extends OMAbstractShape, ILineColorable, IFillable {
    /**
     * These fixed values sit alongside the width, height and rotation codes declared below.
     */
    double getWidth();
    double getHeight();
    double getRotation();

    String getXCode();
    String getYCode();
    String getZCode();
    String getZHeightCode();
    String getScaleXCode();
    String getScaleYCode();
    String getScaleZCode();
    String getRotationCode();
    String getWidthCode();
    String getHeightCode();
    String getLineWidthCode();
    String getLineStyleCode();
}
