package com.miremex.objectmodel.elements.graphical.event;

import com.miremex.objectmodel.elements.OMMethodArgument;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

import java.util.List;

/**
 * An event type whose instances are created at run time.
 */
public interface OMDynamicEvent extends OMAbstractGraphicalElement {

    List<OMMethodArgument> getArguments();
}
