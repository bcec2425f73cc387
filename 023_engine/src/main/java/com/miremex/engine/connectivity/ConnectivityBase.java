package com.miremex.engine.connectivity;

import com.miremex.engine.internal.UiMessages;

import java.io.Serializable;

/**
 * A base class for connectivity classes
 *
 */
public abstract class ConnectivityBase implements Serializable {

  private static final long serialVersionUID = -8305985076036232734L;

  private final String name;
  private boolean destroyed = false;

  protected ConnectivityBase(String name) {
    this.name = name;
  }

  /**
   * Returns the name
   */
  public final String getName() {
    return name;
  }

  protected final String describe() {
    return name + " : " + getTypeName();
  }

  protected abstract String getTypeName();

  /**
   * <p>
   * Releases the resources held by this object by calling {@link #onDestroy()}, unless it was
   * already destroyed earlier.
   * </p>
   */
  public final void destroy() {
    if (!destroyed) {
      onDestroy();
      destroyed = true;
    }
  }

  /**
   * <p>
   * Inheritors of {@link ConnectivityBase} classes should override this method to release
   * references and resources.
   * </p>
   */
  protected void onDestroy() {}

  protected final void checkNotDestroyed() {
    if (destroyed)
      throw new RuntimeException(String.format(UiMessages.objectDestroyed, describe()));
  }
  
  @Override
  public String toString() {
    return describe();
  }

}
