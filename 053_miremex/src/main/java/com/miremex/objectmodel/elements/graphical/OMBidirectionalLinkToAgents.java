package com.miremex.objectmodel.elements.graphical;

/**
 * The other end of a bidirectional link to agents: it follows its peer link and is not moved on
 * its own.
 */
public interface OMBidirectionalLinkToAgents extends OMAgentLink {
}
