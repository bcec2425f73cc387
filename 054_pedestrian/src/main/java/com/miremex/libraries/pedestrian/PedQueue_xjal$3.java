/*
 * Go-to block bound to a PedQueue_xjal. The queue supplies each agent's target through access$2100
 * and handles its entry through access$2200; this block is passed along in both calls.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;

 final class PedQueue_xjal$3
extends PedGoTo_xjal
{
  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = 2893566889702018091L;
  private PedQueue_xjal queue;
  
  PedQueue_xjal$3(PedQueue_xjal queue, Engine __engine, Agent __owner, AgentList p)
  {
    // p is dropped, and the parent gets null as the population.
    super(__engine, __owner, null);
    this.queue = queue;
  }
  

  @Override
  @MireMexInternalCodegenAPI
  public final boolean isLoggingToDB(LoggingType type)
  {
    return false;
  }
  

  @Override
  public final PedTarget target(Agent agent)
  {
    return PedQueue_xjal.access$2100(queue, this, agent);
  }
  

  @Override
  public final void onEnter(Agent agent)
  {
    PedQueue_xjal.access$2200(queue, this, agent);
  }
}
