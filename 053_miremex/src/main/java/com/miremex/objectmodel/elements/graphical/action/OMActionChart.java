/*
 * Describes an action chart as a block that is also a method and a method argument. On top of
 * those, it adds the function's access, whether it is static, and its list of arguments.
 */
package com.miremex.objectmodel.elements.graphical.action;

import com.miremex.objectmodel.elements.graphical.IMethodArgument;
import com.miremex.objectmodel.elements.graphical.IMethod;

import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.OMMethodArgument;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

import java.util.List;

/**
 * An action chart (a function drawn as a flowchart).
 */
public interface OMActionChart extends OMAbstractActionElement, IMethod, IMethodArgument {

    AccessTypeEnum getAccess();

    void setAccess(AccessTypeEnum access);

    boolean isStaticFunction();

    void setStaticFunction(boolean staticFunction);

    List<OMMethodArgument> getArguments();
}
