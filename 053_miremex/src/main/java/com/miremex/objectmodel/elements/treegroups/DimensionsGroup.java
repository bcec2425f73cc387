package com.miremex.objectmodel.elements.treegroups;

import com.miremex.objectmodel.elements.Model;

/**
 * The group of dimensions in the model tree: the tree parent of the model's dimensions.
 */
public class DimensionsGroup extends AbstractGroup {

    private final Model model;

    public DimensionsGroup(Model model) {
        super(model, "Dimensions"); //$NON-NLS-1$
        this.model = model;
    }

    @Override
    public ITreeNode[] getTreeChildren() {
        return model.getDimensions().stream().filter(ITreeNode.class::isInstance).toArray(ITreeNode[]::new);
    }
}
