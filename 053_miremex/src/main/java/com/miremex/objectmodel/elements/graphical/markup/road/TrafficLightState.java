package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.engine.markup.TrafficLightSignal;

/**
 * Values of the traffic light state setting of model elements.
 */
public enum TrafficLightState {
    GREEN(TrafficLightSignal.SIGNAL_GREEN),
    YELLOW(TrafficLightSignal.SIGNAL_YELLOW),
    RED(TrafficLightSignal.SIGNAL_RED);

    private final TrafficLightSignal engineState;

    TrafficLightState(TrafficLightSignal engineState) {
        this.engineState = engineState;
    }

    /**
     * @return the engine's signal of this state (generated code names it, e.g. SIGNAL_GREEN)
     */
    public TrafficLightSignal getEngineState() {
        return engineState;
    }
}
