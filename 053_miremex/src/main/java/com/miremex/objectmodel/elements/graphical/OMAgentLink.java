package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.references.OMClassReference;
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
    ICodeValue getOnReceive();
    List<OMClassReference> getStatechartRefs();
    /** The Java type of the messages sent over the link. */
    String getMessageType();
}
