package com.miremex.objectmodel.elements.treegroups;

/**
 * A node of the model tree shown to the user.
 */
public interface ITreeNode {

    /**
     * @return the parent node, or null at the root
     */
    ITreeNode getTreeParent();

    ITreeNode[] getTreeChildren();

    default boolean hasTreeChildren() {
        return getTreeChildren().length > 0;
    }
}
