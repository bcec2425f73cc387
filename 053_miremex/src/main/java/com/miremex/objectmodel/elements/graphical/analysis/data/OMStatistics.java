/*
 * Statistics element contract, telling whether it works on discrete samples.
 */
package com.miremex.objectmodel.elements.graphical.analysis.data;

import com.miremex.objectmodel.elements.graphical.analysis.IDataUpdatingElement;

/**
 * A statistics element.
 */
public interface OMStatistics extends OMAbstractDataElement, IDataUpdatingElement {

    boolean isDiscrete();
}
