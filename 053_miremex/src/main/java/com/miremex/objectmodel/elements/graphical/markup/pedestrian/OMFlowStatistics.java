package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/**
 * A line counting the pedestrian flow that crosses it.
 */
public interface OMFlowStatistics extends OMAbstractMarkup {

    /** @return the code of the dynamic property (empty or null when not given) */
    String getLineColorCode();
}
