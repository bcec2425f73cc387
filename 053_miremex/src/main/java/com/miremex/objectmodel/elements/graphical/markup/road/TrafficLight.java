/*
 * Holds a traffic light's settings in the model: a type that picks the engine class of lines it
 * switches, the lines themselves, a list of duration code values, a list of state lists, and code
 * run on a phase change. The three lists are final and returned live, so callers fill and edit
 * them in place. Nothing here keeps their sizes in step.
 */
package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

import java.util.ArrayList;
import java.util.List;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A traffic light.
 */
public class TrafficLight extends AbstractGraphicalElement implements OMTrafficLight {

    /**
     * This is null until it is set. TrafficLightType maps each value to the engine class of line
     * it switches, either StopLine or RoadLanesConnector.
     */
    private TrafficLightType type;
    @Override public TrafficLightType getType() { return type; }
    public void setType(TrafficLightType type) { this.type = type; }
    private final List<ITrafficLightLine> lines = new ArrayList<>();
    private final List<ICodeValue> durations = new ArrayList<>();
    /**
     * This list is nested: each entry is itself a list of TrafficLightState values, and callers
     * change those inner lists directly as well.
     */
    private final List<List<TrafficLightState>> states = new ArrayList<>();
    /**
     * This starts as a CodeValue wrapping null rather than as null, so getOnPhaseChangeAction
     * returns an object unless a setter passes null.
     */
    @CodeField
    @Property("On Phase Change Action")
    private ICodeValue onPhaseChangeAction = new CodeValue(null);
    @Override public List<ITrafficLightLine> getLines() { return lines; }
    @Override public List<ICodeValue> getDurations() { return durations; }
    @Override public List<List<TrafficLightState>> getStates() { return states; }
    @Override public ICodeValue getOnPhaseChangeAction() { return onPhaseChangeAction; }
    public void setOnPhaseChangeAction(ICodeValue onPhaseChangeAction) { this.onPhaseChangeAction = onPhaseChangeAction; }
}
