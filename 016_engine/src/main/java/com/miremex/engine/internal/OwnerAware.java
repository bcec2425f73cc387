package com.miremex.engine.internal;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;

/*
 * Implementors of that interface should alway have default constructor, 
 * available for MireMex internal API usage
 * 
 * Implementers shouldn't use that constructor by self, as it will create AgentContainer specific object (i.e. Variables)
 * for incorrect Object.
 * 
 * Implementor should be miminal intialized by 'restoreOwner' without any side effects like allocations 
 * 
 */
@MireMexInternalAPI
public interface OwnerAware {

  /**
   * Outer instance will be set
   * 
   * @param owner
   */
  @Deprecated
  @MireMexInternalCodegenAPI
  void restoreOwner(Object owner);
}
