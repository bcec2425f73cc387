package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * A data item shown on a chart.
 */
public interface OMDataItem extends OMAbstractModelElement {

    /** @return the code of the item's value */
    String getExpression();
}
