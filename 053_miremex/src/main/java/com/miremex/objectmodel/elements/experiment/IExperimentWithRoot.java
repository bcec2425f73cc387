package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.elements.ActiveObjectClass;

/**
 * An experiment that runs a model from a top-level (root) agent class.
 */
public interface IExperimentWithRoot extends IExperiment {

    /**
     * @return the root agent class, or null when none is chosen
     */
    ActiveObjectClass getActiveObjectClass();
}
