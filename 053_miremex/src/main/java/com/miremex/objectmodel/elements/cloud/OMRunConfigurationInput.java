package com.miremex.objectmodel.elements.cloud;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.IReference;

/**
 * An input of the run configuration: a reference to the element giving it.
 */
public interface OMRunConfigurationInput extends OMAbstractModelElement {

    IReference<IInput> getInputReference();

    void setInputReference(IReference<IInput> inputReference);
}
