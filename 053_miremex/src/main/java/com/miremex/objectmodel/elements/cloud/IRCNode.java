package com.miremex.objectmodel.elements.cloud;

/**
 * A node of the run configuration trees (inputs and outputs); a node without children is a leaf
 * that can be chosen.
 */
public interface IRCNode {

    IRCNode[] getRCNodes();

    boolean hasRCNodes();
}
