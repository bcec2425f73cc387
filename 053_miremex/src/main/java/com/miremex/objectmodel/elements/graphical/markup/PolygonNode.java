package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;

/**
 * A polygonal node of a network: an area given by its outline (points relative to its location).
 */
public class PolygonNode extends AbstractAreaMarkup implements OMPolygonNode, IPolylineModel, AbstractLevelElement, IConnectableNode {

    private OMPointList<?> pointList = new GPrecisionPointList<>();

    @Override
    public OMPointList<?> getPointList() {
        return pointList;
    }

    @Override
    public void setPointList(OMPointList<?> pointList) {
        this.pointList = pointList;
    }
}
