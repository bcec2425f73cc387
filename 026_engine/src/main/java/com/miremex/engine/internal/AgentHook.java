/*
 * Serializable hook whose default methods do nothing: getDescription returns null for any agent,
 * and assign and reset change no state.
 */
package com.miremex.engine.internal;

import com.miremex.engine.Agent;

import java.io.Serializable;

public class AgentHook implements Serializable 
{
    private static final long serialVersionUID = 5722032448937610499L;

    public String getDescription(Agent agent) 
    {
        return null;
    }

    public void assign(AgentHook other) 
    {
    }

    public void reset() 
    {
    }
    
}
