/*
 * Queue path element identified by an index within its PedQueue_xjal. The space one pedestrian
 * needs, and the entry and at-exit callbacks, all forward to the queue together with this element,
 * the agent and the index.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;

 final class PedQueue_xjal$2
extends PedQueuePathPM_xjal
{
  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = 2893566888981319018L;
  private PedQueue_xjal queue;
  /**
   * Fixed at construction and sent with every forwarded call, so the queue knows which of its
   * paths is calling.
   */
  private final int index;
  
  PedQueue_xjal$2(PedQueue_xjal queue, Engine __engine, Agent __owner, AgentList p, int index)
  {
    // Here the population p is passed on to the parent.
    super(__engine, __owner, p);
    this.queue = queue;
    this.index = index;
  }
  

  @Override
  @MireMexInternalCodegenAPI
  public final boolean isLoggingToDB(LoggingType type)
  {
    return false;
  }
  

  @Override
  public final double spaceForOnePed(Agent agent)
  {
    return PedQueue_xjal.access$1800(queue, this, agent, index);
  }
  

  @Override
  public final void onEnter(Agent agent)
  {
    PedQueue_xjal.access$1900(queue, this, agent, index);
  }
  

  @Override
  public final void onAtExit(Agent agent)
  {
    PedQueue_xjal.access$2000(queue, this, agent, index);
  }
}
