package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkupAggregator;

/**
 * A network of conveyors.
 */
public interface OMConveyorNetwork extends OMAbstractMarkupAggregator<OMAbstractModelElement> {
}
