/*
 * Describes a polyline shape: whether it is closed, and string codes for its position, offsets,
 * scale, rotation, line width, line style and points, alongside line color, fill and polyline
 * model behavior.
 */
package com.miremex.objectmodel.elements.graphical.shapes.lines;

import com.miremex.objectmodel.elements.graphical.IFillable;
import com.miremex.objectmodel.elements.graphical.ILineColorable;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.shapes.OMAbstractShape;

/**
 * A polyline.
 */
public interface OMPolyline extends OMAbstractShape, ILineColorable, IFillable, IPolylineModel {

    /**
     * Read-only in this interface; any setter belongs to the implementing class.
     */
    boolean isClosed();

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
    String getPointsCode();
}
