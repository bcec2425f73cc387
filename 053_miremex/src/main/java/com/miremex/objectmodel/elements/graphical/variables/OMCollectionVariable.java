/*
 * Declares the settings of a collection variable: access, static flag, the class names of the
 * collection, its elements and value elements, and its custom modifier code. Element kinds are
 * given as class names in strings, so nothing declared here checks them against real types.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.ICustomModifierCode;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.references.IItemReferencable;

/**
 * A variable holding a collection.
 */
public interface OMCollectionVariable extends OMAbstractGraphicalElement, ICustomModifierCode, IItemReferencable {

    AccessTypeEnum getAccessType();

    void setAccessType(AccessTypeEnum accessType);

    boolean isStaticVariable();

    void setStaticVariable(boolean staticVariable);

    String getCollectionClass();

    void setCollectionClass(String collectionClass);

    String getElementClass();

    void setElementClass(String elementClass);

    String getValueElementClass();

    void setValueElementClass(String valueElementClass);

    String getCustomModifierCode();

    void setCustomModifierCode(String customModifierCode);
}
