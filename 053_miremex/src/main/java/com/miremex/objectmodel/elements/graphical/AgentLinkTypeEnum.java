package com.miremex.objectmodel.elements.graphical;

/**
 * Values of the agent link type setting of model elements.
 */
public enum AgentLinkTypeEnum {
    COLLECTION_OF_LINKS,
    SINGLE_LINK
}
