/*
 * Histogram data contract; implementations report whether their range follows the values.
 */
package com.miremex.objectmodel.elements.graphical.analysis.data;

import com.miremex.objectmodel.elements.graphical.analysis.IDataUpdatingElement;

/**
 * A histogram data element.
 */
public interface OMHistogramData extends OMAbstractDataElement, IDataUpdatingElement {

    boolean isMinMaxAutodetect();
}
