package com.miremex.engine.internal;

import com.miremex.engine.Engine;

/**
 * Subclasses tie the thread to the Engine returned by getEngine.
 */
public abstract class EngineThread extends Thread {
  
  /**
   * Returns engine which is associated with this thread.
   */
  public abstract Engine getEngine();
}
