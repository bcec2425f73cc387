package com.miremex.objectmodel.elements.graphical.action;

import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A return block of an action chart: it ends its chain, returning the value of its code.
 */
public class Return extends AbstractActionElement implements OMReturn {

    @CodeField
    @Property("Return Code")
    private String returnCode;

    public String getReturnCode() { return returnCode; }
    public void setReturnCode(String returnCode) { this.returnCode = returnCode; }
}
