package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;

import java.util.List;

/**
 * A node of a statechart that transitions enter and leave: a state, a branch, a final state.
 */
public interface OMBaseState extends OMAbstractStateChartElement, IConnectable {

    String getEntryAction();

    void setEntryAction(String entryAction);

    String getExitAction();

    void setExitAction(String exitAction);

    List<IConnection> getIncomingConnections();

    List<IConnection> getOutgoingConnections();

    void removeIncomingConnection(IConnection connection);

    void removeOutgoingConnection(IConnection connection);

    /**
     * @return the elements inside this (composite) state
     */
    List<OMAbstractStateChartElement> getChildElements();

    void setChildElements(List<OMAbstractStateChartElement> childElements);

    /**
     * @return the statechart the state belongs to, or null
     */
    OMStatechart getStatechart();
}
