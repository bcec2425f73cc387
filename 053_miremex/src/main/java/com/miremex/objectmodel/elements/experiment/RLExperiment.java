package com.miremex.objectmodel.elements.experiment;

/**
 * RL experiment of a model.
 */
public class RLExperiment extends Experiment implements OMRLExperiment {
}
