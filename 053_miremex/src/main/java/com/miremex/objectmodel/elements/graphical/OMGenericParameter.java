package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.IStringCodeValue;

import com.miremex.objectmodel.elements.ICodeValue;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * A type parameter of a generic agent type.
 */
public interface OMGenericParameter extends OMAbstractModelElement {

    boolean isAgentGenericType();
    IStringCodeValue getValue();
}
