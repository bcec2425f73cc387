package com.miremex.objectmodel.elements.experiment;

/**
 * A reinforcement-learning experiment.
 */
public interface OMRLExperiment extends OMExperiment {
}
