/*
 * Queue path of the PedQueuePathSFM_xjal kind, identified by an index within its PedQueue_xjal.
 * The per-pedestrian space and the entry, exit and at-exit callbacks each forward to the queue
 * together with this path, the agent and the index.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;

 final class PedQueue_xjal$9
extends PedQueuePathSFM_xjal
{
  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = 2893566888649231407L;
  private PedQueue_xjal queue;
  /**
   * Fixed at construction and sent with every forwarded call, so the queue can tell this path from
   * its siblings.
   */
  private final int index;
  
  PedQueue_xjal$9(PedQueue_xjal queue, Engine __engine, Agent __owner, AgentList p, int index)
  {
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
    return PedQueue_xjal.access$1000(queue, this, agent, index);
  }
  

  @Override
  public final void onEnter(Agent agent)
  {
    PedQueue_xjal.access$1100(queue, this, agent, index);
  }
  

  /**
   * Unlike the PedQueuePathPM_xjal variant, both onExit and onAtExit are forwarded here, each to
   * its own queue method.
   */
  @Override
  public final void onExit(Agent agent)
  {
    PedQueue_xjal.access$1200(queue, this, agent, index);
  }
  

  @Override
  public final void onAtExit(Agent agent)
  {
    PedQueue_xjal.access$1300(queue, this, agent, index);
  }
}
