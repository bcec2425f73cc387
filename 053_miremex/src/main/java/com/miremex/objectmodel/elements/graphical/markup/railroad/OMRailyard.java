package com.miremex.objectmodel.elements.graphical.markup.railroad;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkupAggregator;

/**
 * A rail yard: rail tracks, switches and stop lines.
 */
public interface OMRailyard extends OMAbstractMarkupAggregator<OMAbstractModelElement> {
}
