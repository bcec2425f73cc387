package com.miremex.objectmodel.elements.graphical.tablefunction;

import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * A table function.
 */
public class TableFunction extends AbstractGraphicalElement implements OMTableFunction {

    private AccessTypeEnum access;
    private boolean staticFunction;

    @Override
    public AccessTypeEnum getAccess() {
        return access;
    }

    @Override
    public void setAccess(AccessTypeEnum access) {
        this.access = access;
    }

    @Override
    public boolean isStaticFunction() {
        return staticFunction;
    }

    @Override
    public void setStaticFunction(boolean staticFunction) {
        this.staticFunction = staticFunction;
    }
}
