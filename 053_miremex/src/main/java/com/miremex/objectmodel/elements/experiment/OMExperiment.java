package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.elements.graphical.shapes.OMFrame;

import com.miremex.objectmodel.elements.IGeneratedClass;

import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.references.IClassReferencable;

/**
 * An experiment of a model: it holds its own parameters, variables and presentation.
 */
public interface OMExperiment extends IExperiment, OMAbstractContainerElement, IClassReferencable, IExperimentWithRoot, IGeneratedClass, IModelTimePropertiesProvider {

    /**
     * @return the start and stop of the model time in runs of this experiment
     */
    @Override
    OMExperimentModelTimeProperties getModelTimeProperties();

    OMExperimentPresentationProperties getPresentationProperties();

    /**
     * @param frame the frame of the experiment's own window (null: the model's)
     */
    void setFrame(OMFrame frame);
}
