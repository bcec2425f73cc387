/*
 * Declares the type and access setting shared by the variable kinds, on top of graphical, typed
 * and item-referencable behaviour; the abstract Variable class holds the stored values.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.ITypedElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.references.IItemReferencable;

/**
 * A typed data element of an agent type or experiment.
 */
public interface OMVariable extends OMAbstractGraphicalElement, ITypedElement, IItemReferencable {

    @Override
    String getType();

    void setType(String type);

    AccessTypeEnum getAccessType();

    void setAccessType(AccessTypeEnum accessType);
}
