package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.references.IModule;

/**
 * Base of the experiments of a model.
 */
public abstract class Experiment extends AbstractContainerElement implements OMExperiment {

    @Override
    public IModule getPackageReferencableParent() {
        return getModel();
    }
}
