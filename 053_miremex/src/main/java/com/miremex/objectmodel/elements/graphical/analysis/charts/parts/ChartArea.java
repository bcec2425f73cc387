/*
 * Holds a chart's plot area geometry and colours: offset 50,30 and size 200 by 120 by default,
 * plus optional background, border and grid colours. The colours are boxed Integers that stay null
 * until set, and only the background colour belongs to OMChartArea.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.parts;

/**
 * The plot area of a chart.
 */
public class ChartArea implements OMChartArea {
    /**
     * The offset places the area inside the chart; with the defaults the area spans x 50 to 250
     * and y 30 to 150.
     */
    private double xOffset = 50;
    private double yOffset = 30;
    private double width = 200;
    private double height = 120;
    private Integer backgroundColor;

    @Override public double getXOffset() { return xOffset; }
    @Override public void setXOffset(double xOffset) { this.xOffset = xOffset; }
    @Override public double getYOffset() { return yOffset; }
    @Override public void setYOffset(double yOffset) { this.yOffset = yOffset; }
    @Override public double getWidth() { return width; }
    @Override public void setWidth(double width) { this.width = width; }
    @Override public double getHeight() { return height; }
    @Override public void setHeight(double height) { this.height = height; }
    @Override public Integer getBackgroundColor() { return backgroundColor; }
    @Override public void setBackgroundColor(Integer backgroundColor) { this.backgroundColor = backgroundColor; }

    /**
     * Not in OMChartArea, so code that sees only that interface reaches just the background
     * colour.
     */
    private Integer borderColor;
    private Integer gridColor;

    public Integer getBorderColor() { return borderColor; }
    public void setBorderColor(Integer borderColor) { this.borderColor = borderColor; }
    public Integer getGridColor() { return gridColor; }
    public void setGridColor(Integer gridColor) { this.gridColor = gridColor; }
}
