/*
 * Wait block tied to one PedQueue_xjal. Its target, timeout, entry and at-exit callbacks each
 * forward to a static method of that queue, passing the queue, this block and the agent. The queue
 * therefore decides where each agent waits and for how long.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;

 final class PedQueue_xjal$11
extends PedWait_xjal
{
  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = 2893566888695303295L;
  private PedQueue_xjal queue;
  
  PedQueue_xjal$11(PedQueue_xjal queue, Engine __engine, Agent __owner, AgentList p)
  {
    // The constructor's p is discarded, and null is passed as the population.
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
    return PedQueue_xjal.access$1400(queue, this, agent);
  }
  

  @Override
  public final double delayTimeout(Agent agent)
  {
    // The timeout is computed by the queue separately for each agent.
    return PedQueue_xjal.access$1500(queue, this, agent);
  }
  

  @Override
  public final void onEnter(Agent agent)
  {
    PedQueue_xjal.access$1600(queue, this, agent);
  }
  

  @Override
  public final void onAtExit(Agent agent)
  {
    PedQueue_xjal.access$1700(queue, this, agent);
  }
}
