/*
 * Declares the contract for a function element by merging the graphical element, custom modifier
 * code, method argument and method interfaces into one type.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.ICustomModifierCode;
import com.miremex.objectmodel.elements.OMMethodArgument;

import java.util.List;

/**
 * A function of an agent type.
 */
public interface OMFunction extends OMAbstractGraphicalElement, ICustomModifierCode, IMethodArgument, IMethod {

    AccessTypeEnum getAccess();

    void setAccess(AccessTypeEnum access);

    boolean isStaticFunction();

    void setStaticFunction(boolean staticFunction);

    String getReturnType();

    void setReturnType(String returnType);

    /**
     * Narrows the argument list of IMethodArgument from a wildcard element type to
     * OMMethodArgument, so callers can add arguments to the returned list.
     */
    List<OMMethodArgument> getArguments();

    String getCustomModifierCode();

    void setCustomModifierCode(String customModifierCode);

    ReturnModificatorEnum getReturnModificator();
}
