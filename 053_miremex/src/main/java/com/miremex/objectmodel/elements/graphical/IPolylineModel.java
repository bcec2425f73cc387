package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.geometry.OMPointList;

/**
 * An element drawn as a polyline through points.
 */
public interface IPolylineModel {

    OMPointList getPointList();

    void setPointList(OMPointList<?> pointList);
}
