package com.miremex.objectmodel.elements.cloud;

import com.miremex.objectmodel.elements.IAgentInstanceContext;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.experiment.OMExperimentModelTimeProperties;

import java.util.List;

/**
 * How a model is run in the cloud: the top-level agent type, the model time, the inputs that may
 * be varied and the outputs collected.
 */
public interface OMRunConfiguration extends OMAbstractContainerElement, IAgentInstanceContext {

    /**
     * @return the top-level agent type of the runs, or null while it is not resolved
     */
    OMActiveObjectClass getActiveObjectClass();

    List<? extends OMRunConfigurationInput> getInputsList();

    List<? extends OMRunConfigurationOutput> getOutputsList();

    OMExperimentModelTimeProperties getModelTimeProperties();

    OMRunConfigurationAnimationProperties getAnimationProperties();

    /**
     * @return the maximum memory of a run, in megabytes
     */
    int getMaximumMemory();

    void setMaximumMemory(int maximumMemory);
}
