/*
 * Routes each entity that has finished riding an escalator. The owning escalator group passes its
 * entities into this block, and the block's choice sends each one to the exit output of the
 * PedEscalator that was registered for that entity. Database logging is turned off for this block.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;
import com.miremex.libraries.processmodeling.SelectOutputIn;
import com.miremex.libraries.processmodeling.SelectOutputOut;

final class PedEscalators_xjal$2 extends SelectOutputIn<Agent>
{

  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = -9177734192495318045L;
  private PedEscalators_xjal owner;

  PedEscalators_xjal$2(PedEscalators_xjal escalators, Engine engine, Agent movement, AgentList agentList)
  {
    super(engine, movement, null);
    this.owner = escalators;
  }

  @MireMexInternalCodegenAPI
  public final boolean isLoggingToDB(LoggingType loggingType)
  {
    return false;
  }

  /**
   * This works only for entities that were registered with owner, because the output is read from
   * the conf stored for that entity.
   */
  public final SelectOutputOut choice(Agent entity)
  {
    return owner.exitOutputOf(entity);
  }
}
