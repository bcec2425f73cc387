/*
 * Shared classification helpers for managers that build networks out of markup elements.
 * Instanceof tests decide which elements are connectable nodes, connections, networks or network
 * members, and which network class a cluster of nodes needs. Subclasses supply the markups, the
 * default container and the workspace context. getContainerForElement places an element on its own
 * level when it has one and otherwise in the default container.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.IWorkspaceContext;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractGISMarkup;
import com.miremex.objectmodel.elements.graphical.markup.railroad.IRailElement;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailyard;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;

import java.util.Collection;
import java.util.Set;

public abstract class AbstractNetworkManager {

    /**
     * Scans the cluster in iteration order and skips ports. The first rail element yields
     * OMRailyard and the first GIS markup yields OMGISNetwork. An empty set, a set of ports only,
     * or one with neither kind yields OMNetwork. In a mixed cluster, whichever kind the iteration
     * meets first decides.
     */
    protected Class<? extends OMAbstractGraphicalElement> getNetworkClass(Set<OMAbstractModelElement> nodeCluster) {
        Class<? extends OMAbstractGraphicalElement> result = OMNetwork.class;
        for (OMAbstractModelElement node : nodeCluster) {
            if (node instanceof NetworkPort) {
                continue;
            }
            if (node instanceof IRailElement) {
                result = OMRailyard.class;
                break;
            }
            if (node instanceof AbstractGISMarkup) {
                result = OMGISNetwork.class;
                break;
            }
        }
        return result;
    }

    abstract Collection<? extends OMAbstractMarkup> getAllMarkups();

    protected boolean isConnectable(Object element) {
        return element instanceof IConnectableNode || element instanceof RailroadSwitch;
    }

    protected boolean isConnection(Object element) {
        return element instanceof Path;
    }

    protected boolean isNetwork(Object element) {
        return element instanceof OMNetwork || element instanceof OMRailyard;
    }

    /**
     * A level element whose level is still null falls through to the default container.
     */
    protected IContainer getContainerForElement(OMAbstractModelElement element) {
        if (element instanceof ILevelElement) {
            OMLevel itemLevel = ((ILevelElement)element).getLevel();
            if (itemLevel != null) {
                return itemLevel;
            }
        }
        return getDefaultContainer();
    }

    abstract IContainer getDefaultContainer();

    protected boolean isNetworkElement(Object object) {
        return object instanceof INetworkElement || object instanceof IRailElement;
    }

    abstract IWorkspaceContext getContext();
}
