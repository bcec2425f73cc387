package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.references.IModule;

/**
 * Base of the experiments of a model.
 */
public abstract class Experiment extends AbstractContainerElement implements OMExperiment {

    private final ExperimentModelTimeProperties modelTimeProperties = new ExperimentModelTimeProperties();

    @Override
    public ExperimentModelTimeProperties getModelTimeProperties() {
        return modelTimeProperties;
    }

    @Override
    public IModule getPackageReferencableParent() {
        return getModel();
    }
}
