package com.miremex.objectmodel.elements.experiment;

/**
 * A test experiment.
 */
public interface OMTestExperiment extends OMExperiment {
}
