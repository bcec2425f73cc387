/*
 * Exposes a custom experiment's three user code texts for reading: the imports, the main code and
 * the additional code.
 */
package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.elements.IGeneratedClass;

/**
 * A custom experiment.
 */
public interface OMCustomExperiment extends OMExperiment, IGeneratedClass {

    String getImportText();
    String getCode();
    String getAdditionalCode();
}
