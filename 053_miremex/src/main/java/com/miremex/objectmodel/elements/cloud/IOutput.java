package com.miremex.objectmodel.elements.cloud;

import com.miremex.objectmodel.elements.references.IItemReferencable;

/**
 * An element that can be an output of model runs in the cloud.
 */
public interface IOutput extends IItemReferencable {
}
