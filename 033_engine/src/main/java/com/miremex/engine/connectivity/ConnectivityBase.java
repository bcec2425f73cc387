/*
 * Base for named, serializable connectivity objects with one-time teardown, where describe() joins
 * the name with subclass details for toString and error text.
 */
package com.miremex.engine.connectivity;

import com.miremex.engine.internal.EngineMessages;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.io.Serializable;

public abstract class ConnectivityBase implements Serializable {
  private static final long serialVersionUID = -8305985076036232734L;

  private final String name;
  private boolean destroyed = false;

  protected ConnectivityBase(String name) {
    this.name = name;
  }

  public final String getName() {
    return name;
  }

  protected final String describe() {
    return this.name + " : " + details();
  }

  protected abstract String details();

  /**
   * The flag is set only after onDestroy returns, so if the hook throws, a later call runs it
   * again.
   */
  public final void destroy() {
    if (destroyed)
      return;
    onDestroy();
    destroyed = true;
  }

  protected void onDestroy() {}

  // Fails if this object has already been destroyed
  protected final void checkNotDestroyed() {
    if (destroyed) {
      // The message embeds describe(), so details() must still work after destruction.
      throw new RuntimeException(SharedUtils.formatSafe(EngineMessages.ALREADY_DESTROYED, describe()));
    }
  }

  @Override
  public String toString() {
    return describe();
  }
}
