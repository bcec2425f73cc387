package com.miremex.objectmodel.elements.graphical.markup.railroad;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkupAggregator;
import com.miremex.objectmodel.elements.graphical.markup.MarkupAggregator;

/**
 * A rail yard: rail tracks and the switches joining them.
 */
public class Railyard extends AbstractMarkupAggregator<OMAbstractModelElement> implements MarkupAggregator<OMAbstractModelElement>, OMRailyard {
}
