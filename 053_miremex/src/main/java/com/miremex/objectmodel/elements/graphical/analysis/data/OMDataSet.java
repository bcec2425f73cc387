package com.miremex.objectmodel.elements.graphical.analysis.data;

import com.miremex.objectmodel.elements.graphical.analysis.IDataUpdatingElement;

/**
 * A data set element.
 */
public interface OMDataSet extends OMAbstractDataElement, IDataUpdatingElement {
}
