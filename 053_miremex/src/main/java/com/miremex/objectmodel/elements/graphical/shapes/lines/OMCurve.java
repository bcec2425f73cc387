package com.miremex.objectmodel.elements.graphical.shapes.lines;

import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.shapes.IControlPoints;
import com.miremex.objectmodel.elements.graphical.shapes.OMAbstractShape;

/**
 * A curve.
 */
public interface OMCurve extends OMAbstractShape, IPolylineModel, IControlPoints {
}
