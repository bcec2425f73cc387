/*
 * Declares a time colour chart whose colour conditions come through a wildcard list, so
 * TimeColorChart can return its List<ColorMapping>.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMColorMapping;

import java.util.List;

/**
 * A time color chart.
 */
public interface OMTimeColorChart extends ITimeChart {

    List<? extends OMColorMapping> getColorConditionExpressions();
}
