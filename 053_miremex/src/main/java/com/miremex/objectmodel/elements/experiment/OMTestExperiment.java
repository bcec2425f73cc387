package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.elements.experiment.simulation.OMSimulationExperiment;
import com.miremex.objectmodel.elements.references.OMClassReference;

/**
 * A test experiment.
 */
public interface OMTestExperiment extends OMExperiment {

    /**
     * @return the simulation experiment whose model the test runs, or null
     */
    OMClassReference<OMSimulationExperiment> getSimulationReference();

    /**
     * @return the code run once the model is set up, before it starts (sees engine and root)
     */
    String getOnBeforeStartCode();

    /**
     * @return the code run before the engine stops (sees engine and root)
     */
    String getOnBeforeStopCode();
}
