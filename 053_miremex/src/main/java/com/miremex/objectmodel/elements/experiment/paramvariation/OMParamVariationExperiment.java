package com.miremex.objectmodel.elements.experiment.paramvariation;

import com.miremex.objectmodel.elements.experiment.OMExperiment;

/**
 * A parameter-variation experiment.
 */
public interface OMParamVariationExperiment extends OMExperiment {
}
