package com.miremex.objectmodel.elements.experiment;

/**
 * Custom experiment of a model.
 */
public class CustomExperiment extends Experiment implements OMCustomExperiment {
}
