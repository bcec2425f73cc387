/*
 * Holds the appearance and traffic settings a road network shares among its roads, plus a flag for
 * drawing signal states. Every setting is a plain field, while the traffic light list is derived
 * from the aggregator's children on each call, so it always reflects the current children.
 */
package com.miremex.objectmodel.elements.graphical.markup.road;

import java.util.List;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkupAggregator;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;

/**
 * A network of roads and junctions, with the looks its roads share.
 */
public class RoadNetwork extends AbstractMarkupAggregator<OMAbstractModelElement> implements OMRoadNetwork {

    /**
     * Each setting starts null, or false for the flag; no defaults are chosen here, and only
     * getters for them appear in this class.
     */
    private IUnitValue<Double, LengthUnits> laneWidth;
    private RoadDrivingDirectionEnum drivingDirection;
    private Integer directionsDelimitingLineColor;
    private Integer roadBackgroundColor;
    private MaterialEnum roadBackgroundMaterial;
    private Integer lanesDelimitingLineColor;
    private RoadLineStyleEnum lanesDelimitingLineStyle;
    private RoadLineStyleEnum directionsDelimitingLineStyle;
    /**
     * False by default.
     */
    private boolean showLaneConnectors;

    @Override public IUnitValue<Double, LengthUnits> getLaneWidth() { return laneWidth; }
    @Override public RoadDrivingDirectionEnum getDrivingDirection() { return drivingDirection; }
    @Override public Integer getDirectionsDelimitingLineColor() { return directionsDelimitingLineColor; }
    @Override public Integer getRoadBackgroundColor() { return roadBackgroundColor; }
    @Override public MaterialEnum getRoadBackgroundMaterial() { return roadBackgroundMaterial; }
    @Override public Integer getLanesDelimitingLineColor() { return lanesDelimitingLineColor; }
    @Override public RoadLineStyleEnum getLanesDelimitingLineStyle() { return lanesDelimitingLineStyle; }
    @Override public RoadLineStyleEnum getDirectionsDelimitingLineStyle() { return directionsDelimitingLineStyle; }
    @Override public boolean isShowLaneConnectors() { return showLaneConnectors; }

    @Override
    public List<OMTrafficLight> getTrafficLights() {
        // Keeps the children implementing OMTrafficLight, in child order, and builds a new list on
        // each call; Stream.toList gives an unmodifiable list, so adding to it throws. Example:
        // children road, light A, junction, light B give [A, B].
        return getChildren().stream().filter(OMTrafficLight.class::isInstance).map(OMTrafficLight.class::cast).toList();
    }
    /**
     * Not part of OMRoadNetwork; false until setSignalStateAnimationVisible is called.
     */
    private boolean signalStateAnimationVisible;
    /** @return whether the traffic lights' signal states are drawn */
    public boolean isSignalStateAnimationVisible() { return signalStateAnimationVisible; }
    public void setSignalStateAnimationVisible(boolean signalStateAnimationVisible) { this.signalStateAnimationVisible = signalStateAnimationVisible; }
}
