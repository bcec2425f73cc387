package com.miremex.util;

import com.miremex.objectmodel.elements.IAgentInstanceContext;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.OMGenericParameter;
import com.miremex.objectmodel.elements.graphical.OMGenericParameterSubstitute;

/**
 * T is the context type that lookups run in. Callers must handle null from both lookup methods,
 * since an implementation may return null when nothing matches.
 */
public interface IGenericParamHolder<T extends IAgentInstanceContext> {

  /**
   * Provide AOC from its name
   *
   * @param currentAOC
   *          AOC for which (super-)invocation is running
   * @param ctx
   *          context of running
   * @param nameOfAOC
   *          name of the AOC
   * @return AOC corresponding to type of parameter, or <code>null</code> if there is no such AOC
   */
  public OMActiveObjectClass getAOCFromName(final OMActiveObjectClass currentAOC,
      final T ctx, final String nameOfAOC);

  /**
   * Look for generic parameter which name match the parameter, and returns its current value
   *
   * @param ctx
   *          context of expression execution
   * @param p
   *          generic parameter
   * @return substitute or <code>null</code>
   */
  public OMGenericParameterSubstitute getGenericParameterValue(T ctx, OMGenericParameter p);

  /**
   * Used for variables declarations
   */
  public String substituteGenericForType(String type, T ctx);

}
