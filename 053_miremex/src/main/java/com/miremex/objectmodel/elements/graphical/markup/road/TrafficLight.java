package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * A traffic light.
 */
public class TrafficLight extends AbstractGraphicalElement implements OMTrafficLight {
}
