package com.miremex.objectmodel.elements.cloud;

import com.miremex.objectmodel.elements.references.IItemReferencable;

/**
 * An element that can be an input of model runs in the cloud (a parameter).
 */
public interface IInput extends IItemReferencable {

    String getDescription();
}
