package com.miremex.engine.connectivity;

import com.miremex.engine.internal.AnalysisMessages;

/**
 * Base class for named resources
 */
abstract class NamedResource extends ResourceBase {

  /** serialVersionUID */
  private static final long serialVersionUID = -8305985076036232734L;
  
  /** The resource name */
  private final String name;
  /** Describes the resource status */
  private boolean destroyed = false;
  
  /**
   * Constructs the {@link NamedResource} 
   * @param name The resource name
   */
  protected NamedResource(String name) {
    // The name is not validated and may be null.
    this.name = name;
  }
  
  /**
   * Returns the resource name
   * @return String
   */
  public final String getName() {
    return this.name;
  }
  
  /**
   * @return String representation of the resource
   */
  private String describe() {
    StringBuilder sb = new StringBuilder();
    sb.append(name);
    sb.append(" : "); //$NON-NLS-1$
    // Gives e.g. "orders : Update".
    sb.append(getKind());
    
    return sb.toString();
  }
  
  /**
   * Returns the kind of the database resource 
   * @return String
   */
  protected abstract String getKind();
  
  /**
   * Invokes disposing / closing steps once
   */
  public final void destroy() {
    // onDestroy runs at most once. The flag is set only after it returns, so if it throws, a later
    // destroy runs it again.
    if (!destroyed) {
      onDestroy();
      destroyed = true;
    }
  }
  
  
  /**
   * This method allows to define custom actions on destroy / dispose.
   * <br>
   * By default does nothing.
   */
  protected void onDestroy() {
    // Override it to define specific actions.
  }
  
  /**
   * Guards that the resource is valid and is not destroyed.
   */
  protected final void checkNotDestroyed() {
    // Operations such as Update.execute call this first, so after destroy they throw with the
    // resource's name and kind.
    if (destroyed) {
      throw new RuntimeException(String.format(AnalysisMessages.resourceDestroyed, describe()));
    }
  }
  
  /** String representation */
  @Override
  public String toString() {
    return describe();
  }
  
}
