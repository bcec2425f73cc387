package com.miremex.objectmodel.elements;

/**
 * A code value that belongs to a model element.
 */
public interface IAMECodeValue extends ICodeValue {

    OMAbstractModelElement getParent();
}
