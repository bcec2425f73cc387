package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A traffic light.
 */
public interface OMTrafficLight extends OMAbstractGraphicalElement, IEngineClassPresenter {

    TrafficLightType getType();
}
