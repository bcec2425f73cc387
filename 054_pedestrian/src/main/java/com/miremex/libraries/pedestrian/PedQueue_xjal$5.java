/*
 * End of a restricted area inside a PedQueue_xjal. The queue names the matching start block
 * through access$500 and handles each agent's entry through access$600.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;
import com.miremex.libraries.processmodeling.RestrictedAreaEnd;
import com.miremex.libraries.processmodeling.RestrictedAreaStart;

 final class PedQueue_xjal$5
extends RestrictedAreaEnd
{
  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = 2893566888645758267L;
  private PedQueue_xjal queue;
  
  PedQueue_xjal$5(PedQueue_xjal queue, Engine __engine, Agent __owner, AgentList p)
  {
    super(__engine, __owner, null);
    this.queue = queue;
  }
  

  @MireMexInternalCodegenAPI
  public final boolean isLoggingToDB(LoggingType type)
  {
    return false;
  }
  

  /**
   * The start block is requested from the queue on each call rather than stored in a field here.
   */
  public final RestrictedAreaStart restrictedAreaStart()
  {
    return PedQueue_xjal.access$500(queue, this);
  }
  

  public final void onEnter(Agent agent)
  {
    PedQueue_xjal.access$600(queue, this, agent);
  }
}
