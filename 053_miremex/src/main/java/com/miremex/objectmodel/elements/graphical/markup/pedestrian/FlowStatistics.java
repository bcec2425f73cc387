package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A line counting the pedestrians crossing it, drawn in a colour that may be given by code.
 */
public class FlowStatistics extends AbstractMarkup implements OMFlowStatistics {
    @CodeField
    @Property("Line Color Code")
    private String lineColorCode;
    @Override public String getLineColorCode() { return lineColorCode; }
    public void setLineColorCode(String lineColorCode) { this.lineColorCode = lineColorCode; }
}
