package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * Makes the element a create command adds, when the command first runs.
 */
@FunctionalInterface
public interface CommandCallback {

    /**
     * @param container the container the element is created in
     * @return the new element, or null to create nothing
     */
    OMAbstractModelElement create(IContainer container);
}
