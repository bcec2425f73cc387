package com.miremex.objectmodel.elements.experiment;

/**
 * A custom experiment.
 */
public interface OMCustomExperiment extends OMExperiment {

    String getImportText();
    String getCode();
    String getAdditionalCode();
}
