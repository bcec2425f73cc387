package com.miremex.objectmodel.elements;

/**
 * An expression element (a value computed from code).
 */
public interface OMExpression extends OMAbstractModelElement {
}
