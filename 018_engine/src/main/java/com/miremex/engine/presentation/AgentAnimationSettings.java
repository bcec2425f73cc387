package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;

import java.io.Serializable;

/**
 * A class that will hold information about how the agent should be presented in 3D animation.
 *
 * @exclude from documentation
 */
@MireMexInternalAPI
public class AgentAnimationSettings implements Serializable {
  /**
   * Fixed so that serialized settings stay readable after compatible class changes.
   */
  private static final long serialVersionUID = -8940853296201927126L;

  /**
   * Both scales are final, so an instance never changes after construction.
   */
  private final long realSizeScale;
  private final long fixedSizeScale;

  public AgentAnimationSettings(long realSizeScale, long fixedSizeScale) {
    this.realSizeScale = realSizeScale;
    this.fixedSizeScale = fixedSizeScale;
  }

  public long getRealSizeScaleValue() {
    return realSizeScale;
  }

  public long getFixedSizeScaleValue() {
    return fixedSizeScale;
  }
}
