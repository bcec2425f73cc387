package com.miremex.objectmodel.elements.treegroups;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * The group of dimensions in the model tree.
 */
public interface DimensionsGroup extends OMAbstractModelElement {
}
