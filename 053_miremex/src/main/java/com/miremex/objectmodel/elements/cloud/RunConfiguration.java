/*
 * Keeps a model's cloud run settings: a reference to the top-level agent type, model time and
 * animation properties it owns, a memory limit, and inputs and outputs held as its children.
 * getInputsList and getOutputsList filter the children by class on each call, so adding or
 * removing child elements changes what they return.
 */
package com.miremex.objectmodel.elements.cloud;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.experiment.ExperimentModelTimeProperties;
import com.miremex.objectmodel.elements.references.IReference;

import java.util.List;

/**
 * The run configuration of a model; its inputs and outputs are its children.
 */
public class RunConfiguration extends AbstractContainerElement implements OMRunConfiguration {

    /**
     * Null until set, and then getActiveObjectClass returns null instead of resolving.
     */
    private IReference<OMActiveObjectClass> activeObjectClassReference;
    /**
     * Created with the configuration and never replaced, so callers change it in place.
     */
    private final ExperimentModelTimeProperties modelTimeProperties = new ExperimentModelTimeProperties();
    /**
     * Defaults to 512 megabytes; the setter accepts any int without checking it.
     */
    private int maximumMemory = 512;
    private final RunConfigurationAnimationProperties animationProperties = new RunConfigurationAnimationProperties();

    public IReference<OMActiveObjectClass> getActiveObjectClassReference() {
        return activeObjectClassReference;
    }

    public void setActiveObjectClassReference(IReference<OMActiveObjectClass> activeObjectClassReference) {
        this.activeObjectClassReference = activeObjectClassReference;
    }

    @Override
    public ActiveObjectClass getActiveObjectClass() {
        // Resolves the reference on each call and casts the element to ActiveObjectClass, the type
        // this override returns.
        return activeObjectClassReference != null ? (ActiveObjectClass) activeObjectClassReference.getElement() : null;
    }

    @Override
    public List<RunConfigurationInput> getInputsList() {
        return getChildren(RunConfigurationInput.class);
    }

    @Override
    public List<RunConfigurationOutput> getOutputsList() {
        return getChildren(RunConfigurationOutput.class);
    }

    @Override
    public ExperimentModelTimeProperties getModelTimeProperties() {
        return modelTimeProperties;
    }

    @Override
    public RunConfigurationAnimationProperties getAnimationProperties() {
        return animationProperties;
    }

    @Override
    public int getMaximumMemory() {
        return maximumMemory;
    }

    @Override
    public void setMaximumMemory(int maximumMemory) {
        this.maximumMemory = maximumMemory;
    }

    /**
     * @return null: the root agent of a run is not made from a database record
     */
    @Override
    public IReference<OMAbstractDatabaseTable<?>> getContextDatabaseTableReference() {
        return null;
    }
}
