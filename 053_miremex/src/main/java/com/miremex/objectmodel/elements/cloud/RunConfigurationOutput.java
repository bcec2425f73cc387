/*
 * Ties one cloud run output to the element that supplies it through an IReference; the field is
 * null until setOutputReference assigns it, and RunConfiguration lists these objects as its
 * outputs.
 */
package com.miremex.objectmodel.elements.cloud;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.references.IReference;

/**
 * An output of the run configuration of a model.
 */
public class RunConfigurationOutput extends AbstractModelElement implements OMRunConfigurationOutput {

    private IReference<IOutput> outputReference;

    @Override
    public IReference<IOutput> getOutputReference() {
        return outputReference;
    }

    @Override
    public void setOutputReference(IReference<IOutput> outputReference) {
        this.outputReference = outputReference;
    }
}
