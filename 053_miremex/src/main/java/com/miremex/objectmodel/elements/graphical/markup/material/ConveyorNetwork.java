package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkupAggregator;
import com.miremex.objectmodel.elements.graphical.markup.MarkupAggregator;

/**
 * A network of conveyors.
 */
public class ConveyorNetwork extends AbstractMarkupAggregator<OMAbstractModelElement> implements MarkupAggregator<OMAbstractModelElement>, OMConveyorNetwork {
}
