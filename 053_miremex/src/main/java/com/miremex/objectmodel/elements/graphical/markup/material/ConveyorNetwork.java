package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.MarkupAggregator;

/**
 * A network of conveyors.
 */
public interface ConveyorNetwork extends MarkupAggregator<OMAbstractModelElement>, OMConveyorNetwork {
}
