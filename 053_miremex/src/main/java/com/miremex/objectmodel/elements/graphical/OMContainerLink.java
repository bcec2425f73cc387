package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.references.OMClassReference;

/**
 * A link from an agent to the agent that contains it.
 */
public interface OMContainerLink extends OMAbstractGraphicalElement {

    OMClassReference<OMActiveObjectClass> getAocReference();

    void setAocReference(OMClassReference<OMActiveObjectClass> aocReference);
}
