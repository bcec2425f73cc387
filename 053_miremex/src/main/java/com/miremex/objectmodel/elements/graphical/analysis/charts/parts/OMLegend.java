package com.miremex.objectmodel.elements.graphical.analysis.charts.parts;

/**
 * The legend of a chart: its size and the side it is on.
 */
public interface OMLegend {
    int getSize();

    void setSize(int size);

    PlaceEnum getPlace();

    void setPlace(PlaceEnum place);
}
