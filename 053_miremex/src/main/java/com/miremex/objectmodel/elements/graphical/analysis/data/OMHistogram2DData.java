package com.miremex.objectmodel.elements.graphical.analysis.data;

import com.miremex.objectmodel.elements.graphical.analysis.IDataUpdatingElement;

/**
 * A two-dimensional histogram data element.
 */
public interface OMHistogram2DData extends OMAbstractDataElement, IDataUpdatingElement {
}
