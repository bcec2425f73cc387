package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * The controller of a library element placed in an agent type.
 */
public interface OMLibraryElementController extends OMEmbeddedObject {

    /**
     * @return the library element this controller is for
     */
    OMAbstractModelElement getControlledElement();
}
