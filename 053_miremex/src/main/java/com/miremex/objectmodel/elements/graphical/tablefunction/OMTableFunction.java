package com.miremex.objectmodel.elements.graphical.tablefunction;

import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A table function.
 */
public interface OMTableFunction extends OMAbstractGraphicalElement, IEngineClassPresenter {

    AccessTypeEnum getAccess();

    void setAccess(AccessTypeEnum access);

    boolean isStaticFunction();

    void setStaticFunction(boolean staticFunction);
}
