/*
 * Stores the settings of a causal loop marker: its text, its type, whether it is drawn clockwise,
 * and an optional colour.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * A causal loop marker of a system-dynamics diagram.
 */
public class CausalLoop extends AbstractGraphicalElement implements OMCausalLoop {
    /**
     * A boxed Integer so that null can stand for no chosen colour; it starts null.
     */
    private Integer color;
    @Override public Integer getColor() { return color; }
    public void setColor(Integer color) { this.color = color; }
    private boolean clockwise;
    private String text;
    private String type;

    @Override public boolean isClockwise() { return clockwise; }
    @Override public void setClockwise(boolean clockwise) { this.clockwise = clockwise; }
    @Override public String getText() { return text; }
    @Override public void setText(String text) { this.text = text; }
    @Override public String getType() { return type; }
    @Override public void setType(String type) { this.type = type; }
}
