package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.elements.IAgentInstanceContext;
import com.miremex.objectmodel.elements.OMActiveObjectClass;

/**
 * An experiment that runs a model from a top-level (root) agent type.
 */
public interface IExperimentWithRoot extends IAgentInstanceContext {

    /**
     * @return the root agent type, or null if none is set
     */
    OMActiveObjectClass getActiveObjectClass();

    void setActiveObjectClass(OMActiveObjectClass activeObjectClass);
}
