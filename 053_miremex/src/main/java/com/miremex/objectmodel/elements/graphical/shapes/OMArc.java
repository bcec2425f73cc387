/*
 * An arc's position, scale, radius, angle, line width and line style, each given as code, plus
 * whether it is a circle.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.IFillable;
import com.miremex.objectmodel.elements.graphical.ILineColorable;

/**
 * An arc.
 */
public interface OMArc extends OMAbstractShape, ILineColorable, IFillable {

    String getXCode();
    String getYCode();
    String getZCode();
    String getZHeightCode();
    String getDZCode();
    String getScaleXCode();
    String getScaleYCode();
    String getScaleZCode();
    String getRotationCode();
    String getRadiusXCode();
    String getRadiusYCode();
    String getStartAngleCode();
    String getAngleCode();
    String getLineWidthCode();
    String getLineStyleCode();
    /**
     * A plain boolean, stored apart from the two radius codes.
     */
    boolean isCircle();
}
