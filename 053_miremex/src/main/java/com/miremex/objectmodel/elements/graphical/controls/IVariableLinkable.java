package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.references.OMVariableReference;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A control whose value may be linked to a variable or parameter.
 */
public interface IVariableLinkable extends OMAbstractGraphicalElement {

    boolean isLinkTo();
    OMVariableReference getLink();
}
