package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.ICodeValue;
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
    String getOnReceive();
    List<OMItemReference<OMEntryPoint>> getStatechartRefs();
    /** The Java type of the messages sent over the link. */
    String getMessageType();
}
