/*
 * Adds to the shared chart settings a list of data items for charts of single values. The list is
 * created once and returned directly, so callers edit it in place.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.cloud.IOutput;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.DataItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart of single values (bar, stack, pie chart).
 */
public abstract class AbstractOrdinaryChart extends AbstractChart implements OMAbstractOrdinaryChart, IOutput {
    private final List<DataItem> dataItems = new ArrayList<>();

    public List<DataItem> getDataItems() {
        return dataItems;
    }
}
