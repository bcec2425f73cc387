/*
 * A rounded rectangle's position, scale, rotation, size, corner radius and line settings given as
 * code, along with its fixed size and corner radius.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.IFillable;
import com.miremex.objectmodel.elements.graphical.ILineColorable;

/**
 * A rectangle with rounded corners.
 */
public interface OMRoundRectangle extends OMAbstractShape, ILineColorable, IFillable {

    String getXCode();
    String getYCode();
    String getScaleXCode();
    String getScaleYCode();
    String getRotationCode();
    String getWidthCode();
    String getHeightCode();
    String getLineWidthCode();
    String getLineStyleCode();
    String getRadiusCode();
    double getWidth();
    double getHeight();
    /**
     * The fixed corner radius, held alongside the radius code.
     */
    double getRadius();
}
