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

    /**
     * @return the states directly inside this one
     */
    @Override
    public List<OMState> getChildStates() {
        return getChildElements().stream().filter(OMState.class::isInstance).map(OMState.class::cast).collect(Collectors.toList());
    }
}
