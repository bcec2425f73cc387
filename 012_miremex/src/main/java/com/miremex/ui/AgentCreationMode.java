package com.miremex.ui;

/**
 * What the new agent type wizard makes besides the type.
 */
public enum AgentCreationMode {
    /** The agent type alone: no population or agent of it is added. */
    AGENT_TYPE_ONLY
}
