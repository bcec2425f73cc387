package com.miremex.objectmodel.elements.experiment;

/**
 * An experiment made of several runs of the model, until its stop conditions hold.
 */
public interface OMMultipleRunsExperiment extends OMExperiment, IExperimentWithRoot {
}
