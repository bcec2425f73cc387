package com.miremex.objectmodel.elements.cloud;

import com.miremex.objectmodel.elements.references.IItemReferencable;

/**
 * An element that can be an output of model runs in the cloud.
 */
public interface IOutput extends IItemReferencable, IRCNode {

    /** @return no nodes: an input or output is a leaf of the run configuration trees */
    @Override
    default IRCNode[] getRCNodes() {
        return new IRCNode[0];
    }

    @Override
    default boolean hasRCNodes() {
        return false;
    }
}
