/*
 * Start of a restricted area inside a pedestrian queue. It keeps the PedQueue_xjal it was built
 * for and, on each agent's entry, hands that queue, itself and the agent to
 * PedQueue_xjal.access$400.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;
import com.miremex.libraries.processmodeling.RestrictedAreaStart;

 final class PedQueue_xjal$1
extends RestrictedAreaStart
{
  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = 2893566888646101034L;
  private PedQueue_xjal queue;
  
  PedQueue_xjal$1(PedQueue_xjal queue, Engine __engine, Agent __owner, AgentList p)
  {
    // The population argument p is not passed on; the parent gets null instead.
    super(__engine, __owner, null);
    this.queue = queue;
  }
  

  @MireMexInternalCodegenAPI
  public final boolean isLoggingToDB(LoggingType type)
  {
    return false;
  }
  

  public final void onEnter(Agent agent)
  {
    PedQueue_xjal.access$400(queue, this, agent);
  }
}
