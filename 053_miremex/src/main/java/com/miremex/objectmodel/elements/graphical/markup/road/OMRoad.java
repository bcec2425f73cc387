/*
 * Describes a road as road markup that is also a polyline with segments, a movable XYZ element and
 * a connection between two ends, and adds its lane counts and the width, colour and material of
 * its delimiter.
 */
package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.graphical.IMovable;
import com.miremex.objectmodel.elements.graphical.IXYZ;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;

import com.miremex.objectmodel.elements.graphical.IPolylineModel;

/**
 * A road.
 */
public interface OMRoad extends OMAbstractRoadMarkup, IPolylineModel, ISegmentModel, IMovable, IConnection, IXYZ {

    /**
     * The direction flag is read separately from the two lane counts; in Road both counts start at
     * 1 and the flag starts true.
     */
    boolean isBidirectional();
    int getBackwardLanesCount();
    int getForwardLanesCount();
    IUnitValue<Double, LengthUnits> getDelimiterWidth();
    Integer getRoadDelimiterColor();
    MaterialEnum getRoadDelimiterMaterial();
}
