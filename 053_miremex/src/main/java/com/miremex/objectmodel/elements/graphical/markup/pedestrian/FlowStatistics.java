package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;

/**
 * A line counting the pedestrians crossing it, drawn in a colour that may be given by code.
 */
public class FlowStatistics extends AbstractMarkup implements OMFlowStatistics {
    private String lineColorCode;
    @Override public String getLineColorCode() { return lineColorCode; }
    public void setLineColorCode(String lineColorCode) { this.lineColorCode = lineColorCode; }
}
