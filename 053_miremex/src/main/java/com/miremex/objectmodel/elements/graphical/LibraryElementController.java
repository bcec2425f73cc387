package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.references.OMClassReference;

/**
 * The embedded object that controls a library element placed in an agent type (a rail, a conveyor
 * network, ...): its parameters are the element's settings.
 */
public class LibraryElementController extends EmbeddedObject implements OMLibraryElementController {

    private OMAbstractModelElement controlledElement;

    /**
     * @param aocReference the agent type of the library the controller is an instance of
     */
    public LibraryElementController(OMClassReference<OMActiveObjectClass> aocReference) {
        super(aocReference);
    }

    @Override
    public OMAbstractModelElement getControlledElement() {
        return controlledElement;
    }

    public void setControlledElement(OMAbstractModelElement controlledElement) {
        this.controlledElement = controlledElement;
    }
}
