package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.graphical.OMEntityEmbeddedObject;

/**
 * A value that gives an agent (entity) type: as a class literal, or as code that creates the agent
 * (an agent creator), with its parameters optionally read from the columns of a database table.
 */
public interface OMEntityCodeValue extends IAMECodeValue {

    /**
     * @return true if the value creates an agent, false if it names the agent's class
     */
    boolean isAgentEntity();

    /**
     * @return the description of the agent: its type and the parameters read from table columns
     */
    OMEntityEmbeddedObject getEntityEmbeddedObject();
}
