package com.miremex.engine.connectivity;

import com.miremex.engine.internal.gf;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.io.Serializable;

/**
 * Base class for connectivity objects.
 */
@Deprecated
public abstract class ConnectivityBase implements Serializable {

  private static final long serialVersionUID = -8305985076036232734L;

  private final String name;
  private boolean      destroyed = false;

  protected ConnectivityBase(final String name) {
    super();
    this.name = name;
  }

  /**
   * Returns name of this object.
   */
  public final String getName() {
    return name;
  }

  /**
   * Returns the name followed by the subclass-specific details.
   */
  protected final String describe() {
    return name + " : " + details();
  }

  protected abstract String details();

  /**
   * Destroys this object.
   */
  public final void destroy() {
    // The flag is set only after onDestroy returns, so a throwing onDestroy leaves the object live
    // and a later destroy runs it again.
    if(!destroyed) {
      onDestroy();
      destroyed = true;
    }
  }

  protected void onDestroy() {
    // does nothing
  }

  protected final void checkNotDestroyed() {
    if(destroyed) {
      // describe() calls details(), which must still work after destruction.
      throw new RuntimeException(SharedUtils.formatSafe(gf.mc, describe()));
    }
  }

  @Override
  public String toString() {
    return describe();
  }

}
