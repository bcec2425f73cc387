/*
 * Holds a chart legend's size, side and text colour; the size starts at 30 and the side at SOUTH.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.parts;

/**
 * The legend of a chart.
 */
public class Legend implements OMLegend {
    private int size = 30;
    private PlaceEnum place = PlaceEnum.SOUTH;

    @Override public int getSize() { return size; }
    @Override public void setSize(int size) { this.size = size; }
    @Override public PlaceEnum getPlace() { return place; }
    @Override public void setPlace(PlaceEnum place) { this.place = place; }

    /**
     * Null until set, and not part of OMLegend.
     */
    private Integer textColor;

    public Integer getTextColor() { return textColor; }
    public void setTextColor(Integer textColor) { this.textColor = textColor; }
}
