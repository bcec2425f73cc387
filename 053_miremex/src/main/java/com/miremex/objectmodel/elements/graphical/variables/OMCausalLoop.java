package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A causal-loop label of a system-dynamics diagram.
 */
public interface OMCausalLoop extends OMAbstractGraphicalElement {

    boolean isClockwise();

    void setClockwise(boolean clockwise);

    String getText();

    void setText(String text);

    /**
     * @return what the marker shows: the loop's polarity (+, -, B, R) or a text
     */
    String getType();

    void setType(String type);

    /** @return the loop's color (ARGB), or null for the default */
    Integer getColor();
}
