package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;

import com.miremex.objectmodel.elements.graphical.IPolylineModel;

/**
 * A road.
 */
public interface OMRoad extends OMAbstractRoadMarkup, IPolylineModel, Road {

    boolean isBidirectional();
    int getBackwardLanesCount();
    int getForwardLanesCount();
    IUnitValue<Double, LengthUnits> getDelimiterWidth();
    Integer getRoadDelimiterColor();
    MaterialEnum getRoadDelimiterMaterial();
}
