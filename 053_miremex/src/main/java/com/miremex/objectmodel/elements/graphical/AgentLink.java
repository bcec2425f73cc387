package com.miremex.objectmodel.elements.graphical;

/**
 * A link from an agent to other agents.
 */
public class AgentLink extends AbstractGraphicalElement implements OMAgentLink {
}
