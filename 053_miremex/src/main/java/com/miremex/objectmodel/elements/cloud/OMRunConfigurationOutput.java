package com.miremex.objectmodel.elements.cloud;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.IReference;

/**
 * An output of the run configuration: a reference to the element giving it.
 */
public interface OMRunConfigurationOutput extends OMAbstractModelElement {

    IReference<IOutput> getOutputReference();

    void setOutputReference(IReference<IOutput> outputReference);
}
