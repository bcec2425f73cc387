package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * A markup element made of other markup elements.
 */
public interface MarkupAggregator<T extends OMAbstractModelElement> extends OMAbstractMarkupAggregator<T> {
}
