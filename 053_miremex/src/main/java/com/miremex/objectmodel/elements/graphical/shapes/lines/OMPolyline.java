package com.miremex.objectmodel.elements.graphical.shapes.lines;

import com.miremex.objectmodel.elements.graphical.IFillable;
import com.miremex.objectmodel.elements.graphical.ILineColorable;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.shapes.OMAbstractShape;

/**
 * A polyline.
 */
public interface OMPolyline extends OMAbstractShape, ILineColorable, IFillable, IPolylineModel {

    boolean isClosed();
}
