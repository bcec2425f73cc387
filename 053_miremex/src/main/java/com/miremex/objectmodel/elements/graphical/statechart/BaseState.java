/*
 * Base of statechart nodes: keeps entry and exit action code, the transitions coming in and going
 * out, and the child elements of a composite state. setChildElements copies the given list and
 * points every child back at this state as its parent. getStatechart finds the owning statechart
 * by scanning this node's parent container for a statechart whose states include this node.
 */
package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.elements.IReadContainer;

import com.miremex.objectmodel.elements.graphical.connections.IConnection;

import java.util.ArrayList;
import java.util.List;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A node of a statechart that transitions enter and leave. A transition is listed as outgoing
 * at its source and incoming at its target.
 */
public abstract class BaseState extends AbstractStateChartElement implements OMBaseState {

    @CodeField
    @Property("Entry Action")
    private String entryAction;
    @CodeField
    @Property("Exit Action")
    private String exitAction;
    /**
     * The lists are final and returned directly, so callers add transitions through the getters;
     * each remove method drops only the first equal entry and does nothing when the connection is
     * absent.
     */
    private final List<IConnection> incomingConnections = new ArrayList<>();
    private final List<IConnection> outgoingConnections = new ArrayList<>();
    /**
     * Not final, because setChildElements replaces the whole list.
     */
    private List<OMAbstractStateChartElement> childElements = new ArrayList<>();

    @Override
    public String getEntryAction() {
        return entryAction;
    }

    @Override
    public void setEntryAction(String entryAction) {
        this.entryAction = entryAction;
    }

    @Override
    public String getExitAction() {
        return exitAction;
    }

    @Override
    public void setExitAction(String exitAction) {
        this.exitAction = exitAction;
    }

    @Override
    public List<IConnection> getIncomingConnections() {
        return incomingConnections;
    }

    @Override
    public List<IConnection> getOutgoingConnections() {
        return outgoingConnections;
    }

    @Override
    public void removeIncomingConnection(IConnection connection) {
        incomingConnections.remove(connection);
    }

    @Override
    public void removeOutgoingConnection(IConnection connection) {
        outgoingConnections.remove(connection);
    }

    @Override
    public List<OMAbstractStateChartElement> getChildElements() {
        return childElements;
    }

    /**
     * Makes the elements the children of this state: each gets this state as its parent state.
     */
    @Override
    public void setChildElements(List<OMAbstractStateChartElement> childElements) {
        // A copy is stored, so later changes to the caller's list do not reach this state; a null
        // argument throws NullPointerException.
        this.childElements = new ArrayList<>(childElements);
        for (OMAbstractStateChartElement e : childElements) {
            // The cast requires this object to implement OMState; on any other subclass the first
            // child raises ClassCastException, while an empty list casts nothing and succeeds.
            e.setParentState((OMState) this);
        }
    }

    @Override
    public OMStatechart getStatechart() {
        // Returns the first sibling statechart whose getAllTypeStates contains this node by
        // equals, or null when the parent is not an IReadContainer or no statechart matches.
        if (getParent() instanceof IReadContainer) {
            for (Object e : ((IReadContainer<?>) getParent()).getChildren()) {
                if (e instanceof OMStatechart && ((OMStatechart) e).getAllTypeStates().contains(this)) {
                    return (OMStatechart) e;
                }
            }
        }
        return null;
    }
}
