package com.miremex.objectmodel.elements.treegroups;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.cloud.IRCNode;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;

/**
 * The inputs group of the run configuration trees: the parameters of the configuration's root
 * agent type, which can become inputs of runs.
 */
public class InputsGroup extends AbstractGroup implements IRCNode {

    private final RunConfiguration configuration;

    public InputsGroup(RunConfiguration configuration) {
        super(configuration, "Inputs"); //$NON-NLS-1$
        this.configuration = configuration;
    }

    @Override
    public IRCNode[] getRCNodes() {
        ActiveObjectClass root = configuration.getActiveObjectClass();
        return root == null ? new IRCNode[0]
                : root.getParameters().stream().filter(IRCNode.class::isInstance).toArray(IRCNode[]::new);
    }

    @Override
    public boolean hasRCNodes() {
        return getRCNodes().length > 0;
    }

    @Override
    public ITreeNode[] getTreeChildren() {
        return java.util.Arrays.stream(getRCNodes()).filter(ITreeNode.class::isInstance).toArray(ITreeNode[]::new);
    }
}
