/*
 * Selection block whose boolean condition is computed for each agent by the PedQueue_xjal it
 * belongs to, through access$2300 with this block and the agent.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;
import com.miremex.libraries.processmodeling.SelectOutput;

 final class PedQueue_xjal$4
extends SelectOutput<Agent>
{
  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = 2893566907239107898L;
  private PedQueue_xjal queue;
  
  PedQueue_xjal$4(PedQueue_xjal queue, Engine __engine, Agent __owner, AgentList p)
  {
    // p is dropped, and the parent gets null as the population.
    super(__engine, __owner, null);
    this.queue = queue;
  }
  

  @MireMexInternalCodegenAPI
  public final boolean isLoggingToDB(LoggingType type)
  {
    return false;
  }
  

  public final boolean condition(Agent agent)
  {
    return PedQueue_xjal.access$2300(queue, this, agent);
  }
}
