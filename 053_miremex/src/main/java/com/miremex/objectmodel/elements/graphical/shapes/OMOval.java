/*
 * An oval's position, scale, rotation, radii, line width and line style, each given as code,
 * alongside its fixed radii.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.IFillable;
import com.miremex.objectmodel.elements.graphical.ILineColorable;

/**
 * An oval.
 */
public interface OMOval extends OMAbstractShape, ILineColorable, IFillable {

    String getXCode();
    String getYCode();
    String getZCode();
    String getZHeightCode();
    String getScaleXCode();
    String getScaleYCode();
    String getScaleZCode();
    String getRotationCode();
    String getRadiusXCode();
    String getRadiusYCode();
    String getLineWidthCode();
    String getLineStyleCode();
    /**
     * Stored separately from radiusX and radiusY, which are both kept as fixed numbers.
     */
    boolean isCircle();
    double getRadiusX();
    double getRadiusY();
}
