package com.miremex.objectmodel.elements.graphical.statechart;

import java.util.List;
import java.util.stream.Collectors;

/**
 * A state of a statechart; a composite state holds other elements.
 */
public class State extends BaseState implements OMState {

    private double width = 100;
    private double height = 30;
    private Integer fillColor;

    @Override public double getWidth() { return width; }
    public void setWidth(double width) { this.width = width; }
    @Override public double getHeight() { return height; }
    public void setHeight(double height) { this.height = height; }
    @Override public Integer getFillColor() { return fillColor; }
    public void setFillColor(Integer fillColor) { this.fillColor = fillColor; }

    /** Puts the element inside this state, which becomes its parent state. */
    public void addChildElement(OMAbstractStateChartElement se) {
        getChildElements().add(se);
        se.setParentState(this);
    }

    /** Takes the element out of this state; it has no parent state then. */
    public void removeChildElement(OMAbstractStateChartElement se) {
        getChildElements().remove(se);
        se.setParentState(null);
    }

    /**
     * @return the states directly inside this one
     */
    @Override
    public List<OMState> getChildStates() {
        return getChildElements().stream().filter(OMState.class::isInstance).map(OMState.class::cast).collect(Collectors.toList());
    }
}
