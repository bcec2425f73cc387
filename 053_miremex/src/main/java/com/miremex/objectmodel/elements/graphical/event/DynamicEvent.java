/*
 * Event type whose instances are created at run time. It holds only the list of arguments, kept in
 * one mutable list that is owned by the element.
 */
package com.miremex.objectmodel.elements.graphical.event;

import com.miremex.objectmodel.elements.OMMethodArgument;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

import java.util.ArrayList;
import java.util.List;

/**
 * An event type whose instances are created at run time.
 */
public class DynamicEvent extends AbstractGraphicalElement implements OMDynamicEvent {

    /**
     * Final and made once; getArguments returns this same list, so callers add or remove arguments
     * through it.
     */
    private final List<OMMethodArgument> arguments = new ArrayList<>();

    @Override
    public List<OMMethodArgument> getArguments() {
        return arguments;
    }
}
