package com.miremex.objectmodel.elements.graphical.statechart;

/**
 * A state of a statechart.
 */
public interface OMState extends OMBaseState {

    double getWidth();

    double getHeight();

    /** @return the fill color (ARGB), or null for the default */
    Integer getFillColor();

    /**
     * @return the states directly inside this one
     */
    java.util.List<OMState> getChildStates();
}
