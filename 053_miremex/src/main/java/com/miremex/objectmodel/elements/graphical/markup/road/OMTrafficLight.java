package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

import java.util.List;

/**
 * A traffic light.
 */
public interface OMTrafficLight extends OMAbstractGraphicalElement, IEngineClassPresenter {

    TrafficLightType getType();

    /** @return the lines the light controls */
    List<ITrafficLightLine> getLines();

    /** @return the phases' durations (code values), in phase order */
    List<? extends ICodeValue> getDurations();

    /** @return for each line, its signal in each phase */
    List<List<TrafficLightState>> getStates();

    /** @return the code run when the phase changes */
    ICodeValue getOnPhaseChangeAction();
}
