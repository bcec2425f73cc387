package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.references.OMItemReference;
import com.miremex.objectmodel.elements.graphical.statechart.OMEntryPoint;
import java.util.ArrayList;
import java.util.List;

import com.miremex.objectmodel.elements.ICodeValue;

/**
 * A link from an agent to other agents.
 */
public class AgentLink extends AbstractGraphicalElement implements OMAgentLink {

    private AgentLinkTypeEnum type;
    @Override public AgentLinkTypeEnum getType() { return type; }
    public void setType(AgentLinkTypeEnum type) { this.type = type; }
    private boolean bidirectional;
    @Override public boolean isBidirectional() { return bidirectional; }
    public void setBidirectional(boolean bidirectional) { this.bidirectional = bidirectional; }
    private String onReceive;
    @Override public String getOnReceive() { return onReceive; }
    public void setOnReceive(String onReceive) { this.onReceive = onReceive; }

    private OMActiveObjectClass agentType;
    @Override public OMActiveObjectClass getAgentType() { return agentType; }
    public void setAgentType(OMActiveObjectClass agentType) { this.agentType = agentType; }
    private OMAgentLink bidirectionalPeer;
    @Override public OMAgentLink getBidirectionalPeer() { return bidirectionalPeer; }
    public void setBidirectionalPeer(OMAgentLink bidirectionalPeer) { this.bidirectionalPeer = bidirectionalPeer; }
    private final List<OMItemReference<OMEntryPoint>> statechartRefs = new ArrayList<>();
    @Override public List<OMItemReference<OMEntryPoint>> getStatechartRefs() { return statechartRefs; }

    private String messageType = "Object";
    @Override public String getMessageType() { return messageType; }
}
