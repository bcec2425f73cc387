package com.miremex.objectmodel.elements.experiment.paramvariation;

import com.miremex.objectmodel.elements.experiment.Experiment;

/**
 * Param Variation experiment of a model.
 */
public class ParamVariationExperiment extends Experiment implements OMParamVariationExperiment {
}
