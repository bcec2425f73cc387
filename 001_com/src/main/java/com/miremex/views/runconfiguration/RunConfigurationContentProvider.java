/*
 * Supplies the tree of run-configuration nodes to a JFace tree viewer. Children come from
 * IRCNode.getRCNodes, and an IRCNode array given as input is used directly as the roots. Parent
 * lookup uses fixed rules. Inputs go under the inputs group. Outputs and embedded objects go under
 * their virtual group in the outputs group, or the outputs group itself when none is found.
 * Virtual group nodes go under the outputs group.
 */
package com.miremex.views.runconfiguration;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.cloud.IInput;
import com.miremex.objectmodel.elements.cloud.IOutput;
import com.miremex.objectmodel.elements.cloud.IRCNode;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.treegroups.InputsGroup;
import com.miremex.objectmodel.elements.treegroups.OutputsGroup;
import com.miremex.objectmodel.support.cloud.RCVirtualGroupNode;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class RunConfigurationContentProvider implements ITreeContentProvider {

    private final InputsGroup inputsGroup;
    private final OutputsGroup outputsGroup;

    public RunConfigurationContentProvider(InputsGroup inputsGroup,
                                           OutputsGroup outputsGroup) {
        this.inputsGroup = inputsGroup;
        this.outputsGroup = outputsGroup;
    }

    /**
     * The provider keeps no state besides the two groups, so there is nothing to release and
     * nothing to update on input change.
     */
    public void dispose() {
    }

    public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
    }

    public Object[] getElements(final Object o) {
        return getChildren(o);
    }

    public Object getParent(final Object o) {
        if (o instanceof IInput) return inputsGroup;
        if ((o instanceof IOutput) || (o instanceof EmbeddedObject)) {
            IRCNode parent = this.outputsGroup.findVirtualGroup((AbstractModelElement) o);
            return parent != null ? parent : outputsGroup;
        }
        if (o instanceof RCVirtualGroupNode) return outputsGroup;
        return null;
    }

    public boolean hasChildren(final Object element) {
        if (element instanceof IRCNode) {
            return ((IRCNode) element).hasRCNodes();
        }
        if (element instanceof IRCNode[]) {
            if (((IRCNode[]) element).length > 0) return true;
            else return false;
        }
        return false;
    }

    public Object[] getChildren(final Object element) {
        if (element instanceof IRCNode) {
            return ((IRCNode) element).getRCNodes();
        }
        if (element instanceof IRCNode[]) {
            return (IRCNode[]) element;
        }
        // Any other element has no children, and null is returned rather than an empty array.
        return null;
    }
}
