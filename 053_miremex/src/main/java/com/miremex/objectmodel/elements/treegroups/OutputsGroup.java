package com.miremex.objectmodel.elements.treegroups;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.cloud.IOutput;
import com.miremex.objectmodel.elements.cloud.IRCNode;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.support.cloud.RCVirtualGroupNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The outputs group of the run configuration trees: the outputs of the configuration's root agent
 * type, then, for each embedded object whose agent type has outputs, a virtual group of those
 * outputs named as the embedded object.
 */
public class OutputsGroup extends AbstractGroup implements IRCNode {

    private final RunConfiguration configuration;
    /** The groups stay the same objects while their outputs don't change, so trees keep them. */
    private final Map<EmbeddedObject, RCVirtualGroupNode> virtualGroups = new HashMap<>();

    public OutputsGroup(RunConfiguration configuration) {
        super(configuration, "Outputs"); //$NON-NLS-1$
        this.configuration = configuration;
    }

    @Override
    public IRCNode[] getRCNodes() {
        ActiveObjectClass root = configuration.getActiveObjectClass();
        if (root == null) {
            return new IRCNode[0];
        }
        List<IRCNode> nodes = new ArrayList<>(outputsOf(root));
        Map<EmbeddedObject, RCVirtualGroupNode> groups = new HashMap<>();
        for (EmbeddedObject embedded : root.getEmbeddedObjects()) {
            Object type = embedded.getAocReference() == null ? null : embedded.getAocReference().getElement();
            List<IRCNode> outputs = type instanceof ActiveObjectClass ? outputsOf((ActiveObjectClass) type) : List.of();
            if (outputs.isEmpty()) {
                continue;
            }
            RCVirtualGroupNode group = virtualGroups.get(embedded);
            if (group == null || !Arrays.equals(group.getRCNodes(), outputs.toArray())) {
                group = new RCVirtualGroupNode(embedded.getName(), outputs);
            }
            groups.put(embedded, group);
            nodes.add(group);
        }
        virtualGroups.clear();
        virtualGroups.putAll(groups);
        return nodes.toArray(new IRCNode[0]);
    }

    private static List<IRCNode> outputsOf(ActiveObjectClass type) {
        List<IRCNode> outputs = new ArrayList<>();
        for (AbstractModelElement child : type.getChildren()) {
            if (child instanceof IOutput) {
                outputs.add((IOutput) child);
            }
        }
        return outputs;
    }

    @Override
    public boolean hasRCNodes() {
        return getRCNodes().length > 0;
    }

    /**
     * @return the virtual group that holds the element, or null when it stands directly in this
     *         group (or nowhere)
     */
    public IRCNode findVirtualGroup(AbstractModelElement element) {
        getRCNodes();
        for (RCVirtualGroupNode group : virtualGroups.values()) {
            if (Arrays.asList(group.getRCNodes()).contains(element)) {
                return group;
            }
        }
        return null;
    }

    @Override
    public ITreeNode[] getTreeChildren() {
        return Arrays.stream(getRCNodes()).filter(ITreeNode.class::isInstance).toArray(ITreeNode[]::new);
    }
}
