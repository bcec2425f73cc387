/*
 * Runs the social-force step for one PedSettings block: before each pass it updates that block's
 * group manager and refreshes every registered ground, and it does nothing after the pass.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;

final class PedSettingsAlgorithmProcess
    extends PedAlgorithmSFMProcess_xjal {
  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = -6905661765226203189L;
  private PedSettings settings;

  PedSettingsAlgorithmProcess(PedSettings p_settings, Engine engine, Agent owner,
      AgentList<? extends PedAlgorithmSFMProcess_xjal> population) {
    // The population argument is ignored; the superclass always receives null.
    super(engine, owner, null);
    this.settings = p_settings;
  }

  @Override
  @MireMexInternalCodegenAPI public final boolean isLoggingToDB(LoggingType loggingType) {
    // This returns false for every logging type.
    return false;
  }

  @Override
  public final void preSFMProccess() {
    settings.getTopBlock();
  }

  @Override
  public final void postSFMProccess() {
  }
}
