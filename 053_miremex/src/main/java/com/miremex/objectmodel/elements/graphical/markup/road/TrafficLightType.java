package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.engine.markup.RoadLanesConnector;
import com.miremex.engine.markup.StopLine;

/**
 * Values of the traffic light type setting of model elements.
 */
public enum TrafficLightType {
    JUNCTION_STOP_LINES(StopLine.class),
    JUNCTION_DIRECTION_LINES(RoadLanesConnector.class),
    STOP_LINES(StopLine.class);

    private final Class<?> engineSignalElementType;

    TrafficLightType(Class<?> engineSignalElementType) {
        this.engineSignalElementType = engineSignalElementType;
    }

    /**
     * @return the engine class of the lines a light of this type switches
     */
    public Class<?> getEngineSignalElementType() {
        return engineSignalElementType;
    }
}
