package com.miremex.objectmodel.elements.graphical.markup.railroad;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.MarkupAggregator;

/**
 * A rail yard.
 */
public interface Railyard extends MarkupAggregator<OMAbstractModelElement>, OMRailyard {
}
