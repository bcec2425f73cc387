package com.miremex.objectmodel.elements.graphical.analysis.charts.parts;

/**
 * The bars of a chart: their direction and their width relative to the space of one bar.
 */
public class ChartBars implements OMChartBars {
    private DirectionEnum direction = DirectionEnum.UP;
    private double relativeWidth = 0.8;

    @Override
    public DirectionEnum getDirection() { return direction; }
    public void setDirection(DirectionEnum direction) { this.direction = direction; }
    public double getRelativeWidth() { return relativeWidth; }
    public void setRelativeWidth(double relativeWidth) { this.relativeWidth = relativeWidth; }
}
