package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * A network of paths and nodes.
 */
public interface OMNetwork extends MarkupAggregator<OMAbstractModelElement> {
}
