package com.miremex.objectmodel.elements.experiment;

/**
 * An element that says when the model time of its runs starts and stops.
 */
public interface IModelTimePropertiesProvider {

    OMExperimentModelTimeProperties getModelTimeProperties();
}
