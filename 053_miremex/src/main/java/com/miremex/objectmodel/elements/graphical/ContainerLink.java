package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.references.OMClassReference;

/**
 * A link from an agent to the agent of the given type that contains it.
 */
public class ContainerLink extends AbstractGraphicalElement implements OMContainerLink {

    private OMClassReference<OMActiveObjectClass> aocReference;

    @Override
    public OMClassReference<OMActiveObjectClass> getAocReference() {
        return aocReference;
    }

    @Override
    public void setAocReference(OMClassReference<OMActiveObjectClass> aocReference) {
        this.aocReference = aocReference;
    }
}
