package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * A traffic light.
 */
public class TrafficLight extends AbstractGraphicalElement implements OMTrafficLight {

    private TrafficLightType type;
    @Override public TrafficLightType getType() { return type; }
    public void setType(TrafficLightType type) { this.type = type; }
}
