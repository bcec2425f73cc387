/*
 * Holds where the horizontal and vertical scale labels stand, and their text colour. Both
 * positions start as DEFAULT; NONE and OPPOSITE are the other choices.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.parts;

/**
 * The scale labels of a chart: where the horizontal and vertical ones stand, and their colour.
 */
public class Labels {
    private LabelsPositionEnum horLabelsPosition = LabelsPositionEnum.DEFAULT;
    private LabelsPositionEnum verLabelsPosition = LabelsPositionEnum.DEFAULT;
    /**
     * Starts non-null, unlike the Legend's text colour, which starts as null.
     */
    private Integer textColor = 0xFF404040;

    public LabelsPositionEnum getHorLabelsPosition() { return horLabelsPosition; }
    public void setHorLabelsPosition(LabelsPositionEnum position) { this.horLabelsPosition = position; }
    public LabelsPositionEnum getVerLabelsPosition() { return verLabelsPosition; }
    public void setVerLabelsPosition(LabelsPositionEnum position) { this.verLabelsPosition = position; }
    public Integer getTextColor() { return textColor; }
    public void setTextColor(Integer textColor) { this.textColor = textColor; }
}
