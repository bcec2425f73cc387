package com.miremex.objectmodel.elements.experiment.paramvariation;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * The values a parameter-variation experiment gives a parameter over a range (from, to, step).
 */
public interface OMRangeVariationParamValue extends OMAbstractModelElement {
}
