/*
 * Describes a road network as a markup aggregator of model elements, with the settings its roads
 * share: lane width, driving direction, line colours and styles, background colour and material,
 * and whether lane connectors are shown. It also gives the network's traffic lights.
 */
package com.miremex.objectmodel.elements.graphical.markup.road;

import java.util.List;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.MarkupAggregator;

/**
 * A road network.
 */
public interface OMRoadNetwork extends MarkupAggregator<OMAbstractModelElement> {

    /**
     * Lane width is a double carried with LengthUnits.
     */
    IUnitValue<Double, LengthUnits> getLaneWidth();
    RoadDrivingDirectionEnum getDrivingDirection();
    Integer getDirectionsDelimitingLineColor();
    Integer getRoadBackgroundColor();
    MaterialEnum getRoadBackgroundMaterial();
    Integer getLanesDelimitingLineColor();
    RoadLineStyleEnum getLanesDelimitingLineStyle();
    RoadLineStyleEnum getDirectionsDelimitingLineStyle();
    /**
     * Whether the network's lane connectors are shown.
     */
    boolean isShowLaneConnectors();

    /** @return the traffic lights of the network */
    List<? extends OMTrafficLight> getTrafficLights();
}
