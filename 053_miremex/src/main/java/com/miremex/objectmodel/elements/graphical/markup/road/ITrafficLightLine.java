package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * A line a traffic light controls: a stop line of a road or of a junction's direction; the generated
 * traffic light lists its lines by name.
 */
public interface ITrafficLightLine extends OMAbstractModelElement {
}
