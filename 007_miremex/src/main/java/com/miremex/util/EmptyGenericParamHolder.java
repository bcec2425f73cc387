/*
 * Shared stateless IGenericParamHolder that performs no generic substitution: it returns null for
 * parameter values and class lookups, and passes type names through unchanged unless they are
 * blank.
 */
package com.miremex.util;

import com.miremex.objectmodel.elements.IAgentInstanceContext;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.OMGenericParameter;
import com.miremex.objectmodel.elements.graphical.OMGenericParameterSubstitute;

public class EmptyGenericParamHolder implements
    IGenericParamHolder<IAgentInstanceContext> {
  public static final EmptyGenericParamHolder INSTANCE = new EmptyGenericParamHolder();

  private EmptyGenericParamHolder() {
    // ignore
  }

  @Override
  public OMGenericParameterSubstitute getGenericParameterValue(IAgentInstanceContext ctx,
      OMGenericParameter param) {
    return null;
  }

  @Override
  public String substituteGenericForType(String type, IAgentInstanceContext ctx) {
    // A null, empty or whitespace-only type such as "  " becomes "Object"; any other type, such as
    // "List<T>", is returned untrimmed and unchanged.
    if ((type == null) || (type.trim().length() == 0)) {
      return "Object";
    }

    return type;
  }

  @Override
  public OMActiveObjectClass getAOCFromName(OMActiveObjectClass currentAOC,
      IAgentInstanceContext ctx, String type) {
    return null;
  }

}
