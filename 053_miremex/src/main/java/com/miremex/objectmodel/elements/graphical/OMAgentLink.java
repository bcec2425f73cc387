package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.references.OMItemReference;
import com.miremex.objectmodel.elements.graphical.statechart.OMEntryPoint;
import java.util.List;

import com.miremex.codegen.IEngineClassPresenter;

/**
 * A link from an agent to other agents.
 */
public interface OMAgentLink extends OMAbstractGraphicalElement, IEngineClassPresenter {

    OMActiveObjectClass getAgentType();
    AgentLinkTypeEnum getType();
    boolean isBidirectional();
    OMAgentLink getBidirectionalPeer();
    /** @return the code run when a message arrives over the link */
    String getOnReceive();

    /** @return whether the agent receives messages arriving over its connections (ports) too */
    boolean isHandleReceiveInConnections();

    /** @return whether links are drawn between the linked agents at run time */
    boolean isDrawLine();

    Integer getLineColor();

    double getLineWidth();

    com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle getLineStyle();

    LineArrowEnum getLineArrow();

    LineArrowPositionEnum getLineArrowPosition();

    /** @return whether the lines are drawn above or below the agents */
    LineZOrderEnum getLineZOrder();
    List<OMItemReference<OMEntryPoint>> getStatechartRefs();
    void setStatechartRefs(List<OMItemReference<OMEntryPoint>> statechartRefs);
    /** The Java type of the messages sent over the link. */
    String getMessageType();
}
