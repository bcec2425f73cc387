/*
 * Sends each entity that enters the escalator group to the enterBlock of the escalator agent that
 * owner selects for it. That agent may be one already cached for the entity's pedestrian group.
 * Database logging is turned off for this block.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;
import com.miremex.libraries.processmodeling.SelectOutputIn;
import com.miremex.libraries.processmodeling.SelectOutputOut;

final class PedEscalators_xjal$4 extends SelectOutputIn
{

  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = -9177734192495493145L;
  private PedEscalators_xjal owner;

  PedEscalators_xjal$4(PedEscalators_xjal escalators, Engine engine, Agent movement, AgentList agentList)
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
   * The selection throws a RuntimeException when the owner's choice policy produces no escalator
   * for this entity.
   */
  public final SelectOutputOut choice(Agent entity)
  {
    return owner.enterOutputOf(entity);
  }
}
