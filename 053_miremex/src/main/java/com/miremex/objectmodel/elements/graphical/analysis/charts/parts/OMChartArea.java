package com.miremex.objectmodel.elements.graphical.analysis.charts.parts;

/**
 * The plot area of a chart: its offset in the chart, its size and background colour.
 */
public interface OMChartArea {
    double getXOffset();

    void setXOffset(double xOffset);

    double getYOffset();

    void setYOffset(double yOffset);

    double getWidth();

    void setWidth(double width);

    double getHeight();

    void setHeight(double height);

    Integer getBackgroundColor();

    void setBackgroundColor(Integer backgroundColor);
}
