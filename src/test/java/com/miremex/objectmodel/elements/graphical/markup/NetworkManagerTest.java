/*
 * Uses an anonymous AbstractNetworkManager that has no markups and no context and uses the agent
 * as its default container. It checks how a cluster of markup elements is classified and where a
 * node is placed. A cluster with a railroad switch among its members is classified as a railyard,
 * while a node and a path give a plain network. A node's container is the default agent until the
 * node is added to a Level, after which it is that level.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.IWorkspaceContext;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailyard;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import org.junit.jupiter.api.Test;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NetworkManagerTest {

    /**
     * The manager below returns this agent as its default container, so the first container check
     * can compare against it.
     */
    private final ActiveObjectClass agent = new ActiveObjectClass();

    private final AbstractNetworkManager manager = new AbstractNetworkManager() {
        @Override Collection<? extends OMAbstractMarkup> getAllMarkups() { return List.of(); }
        @Override IContainer getDefaultContainer() { return agent; }
        @Override IWorkspaceContext getContext() { return null; }
    };

    @Test
    void clustersBecomeRailyardsOrNetworksAndNodesGoToTheirLevel() {
        PointNode node = new PointNode();
        RailroadSwitch railSwitch = new RailroadSwitch();
        // LinkedHashSet keeps the members in a fixed order: port, switch, node.
        assertEquals(OMRailyard.class, manager.getNetworkClass(new LinkedHashSet<>(List.of(new NetworkPort(), railSwitch, node))));
        assertEquals(OMNetwork.class, manager.getNetworkClass(Set.<OMAbstractModelElement>of(node, new Path())));
        assertTrue(manager.isConnectable(new PolygonNode()) && manager.isConnectable(railSwitch));

        assertSame(agent, manager.getContainerForElement(node));
        Level level = new Level();
        level.addModelElement(node);
        // After addModelElement the node has the level as its parent, and the manager now answers
        // with the level instead of the default agent.
        assertSame(level, manager.getContainerForElement(node));
    }
}
