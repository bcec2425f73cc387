package com.miremex.objectmodel.elements.treegroups;

/**
 * A named folder of the model tree that is not itself a model element: it gathers some children of
 * its parent node under one label.
 */
public abstract class AbstractGroup implements ITreeNode {

    private final ITreeNode parent;
    private final String name;

    protected AbstractGroup(ITreeNode parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the node the group belongs to
     */
    public ITreeNode getParent() {
        return parent;
    }

    @Override
    public ITreeNode getTreeParent() {
        return parent;
    }
}
