/*
 * Base of the concrete variable kinds: holds the Java type name, marked as code, and the access
 * setting. New variables start public and of type double.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A typed data element; the agent type or experiment holding it is its class.
 */
public abstract class Variable extends AbstractGraphicalElement implements OMVariable {

    /**
     * Kept as plain text, so it is not checked against known types.
     */
    @CodeField
    @Property("Type")
    private String type = "double";
    private AccessTypeEnum accessType = AccessTypeEnum.publicAccess;

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public AccessTypeEnum getAccessType() {
        return accessType;
    }

    @Override
    public void setAccessType(AccessTypeEnum accessType) {
        this.accessType = accessType;
    }
}
