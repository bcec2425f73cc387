package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * A network of paths and nodes.
 */
public class Network extends AbstractMarkupAggregator<OMAbstractModelElement> implements OMNetwork {
}
