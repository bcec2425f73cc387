package com.miremex.objectmodel.elements.graphical.variables;

import java.util.List;

/**
 * A node of a tree of conditions joined by a logical operator.
 *
 * @param <T> the kind of the conditions
 */
public interface OMLogicalTreeNode<T> {

    List<T> getElements();

    List<OMLogicalTreeNode<T>> getSubNodes();
}
