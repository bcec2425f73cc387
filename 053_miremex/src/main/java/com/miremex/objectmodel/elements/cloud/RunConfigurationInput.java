/*
 * Ties one cloud run input to the element that supplies it through an IReference; the reference is
 * null until setInputReference is called, and the setter accepts any value, null included.
 */
package com.miremex.objectmodel.elements.cloud;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.references.IReference;

/**
 * An input of the run configuration of a model.
 */
public class RunConfigurationInput extends AbstractModelElement implements OMRunConfigurationInput {

    private IReference<IInput> inputReference;

    @Override
    public IReference<IInput> getInputReference() {
        return inputReference;
    }

    @Override
    public void setInputReference(IReference<IInput> inputReference) {
        this.inputReference = inputReference;
    }
}
