package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * An experiment of a model.
 */
public interface IExperiment extends OMAbstractModelElement {

    @Override
    Model getModel();
}
