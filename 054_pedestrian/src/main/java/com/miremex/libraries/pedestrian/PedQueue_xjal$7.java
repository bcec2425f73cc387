/*
 * Entry of a select-output stage owned by a PedQueue_xjal. For each agent it asks the queue,
 * through access$900, which SelectOutputOut exit the agent should take.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;
import com.miremex.libraries.processmodeling.SelectOutputIn;
import com.miremex.libraries.processmodeling.SelectOutputOut;

 final class PedQueue_xjal$7
extends SelectOutputIn
{
  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = 2893566888649181295L;
  private PedQueue_xjal queue;
  
  PedQueue_xjal$7(PedQueue_xjal queue, Engine __engine, Agent __owner, AgentList p)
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
  

  public final SelectOutputOut choice(Agent agent)
  {
    return PedQueue_xjal.access$900(queue, this, agent);
  }
}
