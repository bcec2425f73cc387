package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.DataItem;

import java.util.List;

/**
 * A chart of single values (bar, stack, pie chart): one data item per value.
 */
public interface OMAbstractOrdinaryChart extends OMAbstractChart {

    List<DataItem> getDataItems();
}
