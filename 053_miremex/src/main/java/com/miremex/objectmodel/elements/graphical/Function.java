/*
 * Holds the settings of one function element as plain fields behind the OMFunction getters and
 * setters: access, static flag, return type, arguments, custom modifier code, body and return
 * modificator. The return type and body are stored as code text, each tagged with @CodeField and a
 * @Property display name. No method here checks or parses them.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.OMMethodArgument;

import java.util.ArrayList;
import java.util.List;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A function of an agent type.
 */
public class Function extends AbstractGraphicalElement implements OMFunction {

    private AccessTypeEnum access;
    private boolean staticFunction;
    @CodeField
    @Property("Return Type")
    private String returnType;
    /**
     * Final, and getArguments hands out this list itself rather than a copy. Arguments are
     * therefore added or removed through that list, since there is no setter to replace it.
     */
    private final List<OMMethodArgument> arguments = new ArrayList<>();
    private String customModifierCode;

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

    @Override
    public String getReturnType() {
        return returnType;
    }

    @Override
    public void setReturnType(String returnType) {
        this.returnType = returnType;
    }

    @Override
    public List<OMMethodArgument> getArguments() {
        return arguments;
    }

    @Override
    public String getCustomModifierCode() {
        return customModifierCode;
    }

    @Override
    public void setCustomModifierCode(String customModifierCode) {
        this.customModifierCode = customModifierCode;
    }

    @CodeField
    @Property("Body")
    private String body;
    /** @return the code of the function's body */
    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }

    /**
     * Starts as VOID, the only constant ReturnModificatorEnum declares, so a new function reads as
     * VOID until setReturnModificator is called.
     */
    private ReturnModificatorEnum returnModificator = ReturnModificatorEnum.VOID;
    @Override public ReturnModificatorEnum getReturnModificator() { return returnModificator; }
    public void setReturnModificator(ReturnModificatorEnum returnModificator) { this.returnModificator = returnModificator; }
}
