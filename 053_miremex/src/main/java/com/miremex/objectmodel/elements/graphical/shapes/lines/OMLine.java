/*
 * Describes a line shape through its interface: numeric dX, dY and line width with setters, a line
 * color setter, and a set of string codes for position, offsets, scale, rotation, width and style.
 */
package com.miremex.objectmodel.elements.graphical.shapes.lines;

import com.miremex.objectmodel.elements.graphical.ILineColorable;
import com.miremex.objectmodel.elements.graphical.shapes.OMAbstractShape;

/**
 * A line.
 */
public interface OMLine extends OMAbstractShape, ILineColorable {

    double getDX();
    double getDY();

    /**
     * Only getters exist for these codes here, so the interface itself gives no way to change
     * them.
     */
    String getXCode();
    String getYCode();
    String getZCode();
    String getZHeightCode();
    String getDXCode();
    String getDYCode();
    String getDZCode();
    String getScaleXCode();
    String getScaleYCode();
    String getScaleZCode();
    String getRotationCode();
    String getLineWidthCode();
    String getLineStyleCode();

    void setDX(double dX);

    void setDY(double dY);

    /**
     * The color is an Integer, so null can be passed.
     */
    void setLineColor(Integer lineColor);

    double getLineWidth();

    void setLineWidth(double lineWidth);
}
