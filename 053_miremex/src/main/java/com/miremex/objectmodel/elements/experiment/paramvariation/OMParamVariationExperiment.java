package com.miremex.objectmodel.elements.experiment.paramvariation;

import com.miremex.objectmodel.elements.experiment.OMMultipleRunsExperiment;

/**
 * A parameter-variation experiment.
 */
public interface OMParamVariationExperiment extends OMMultipleRunsExperiment {
}
