package com.miremex.objectmodel.support.cloud;

import com.miremex.objectmodel.elements.cloud.IRCNode;

import java.util.List;

/**
 * A group of the outputs tree that no model element stands for: it gathers nodes under a name
 * (its label in the trees).
 */
public class RCVirtualGroupNode implements IRCNode {

    private final String name;
    private final IRCNode[] nodes;

    public RCVirtualGroupNode(String name, List<? extends IRCNode> nodes) {
        this.name = name;
        this.nodes = nodes.toArray(new IRCNode[0]);
    }

    @Override
    public IRCNode[] getRCNodes() {
        return nodes;
    }

    @Override
    public boolean hasRCNodes() {
        return nodes.length > 0;
    }

    @Override
    public String toString() {
        return name;
    }
}
