/*
 * Declares a network path as a polyline markup element. It exposes the path type, the drawn line
 * width, the width in length units, and the codes for line colour and line width.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.units.LengthUnits;

import com.miremex.objectmodel.elements.graphical.IPolylineModel;

/**
 * A path of a network.
 */
public interface OMPath extends OMAbstractMarkup, INetworkElement, IPolylineModel {

    PathTypeEnum getPathType();
    double getLineWidth();
    IUnitValue<Double, LengthUnits> getWidth();

    String getLineColorCode();
    String getLineWidthCode();
}
