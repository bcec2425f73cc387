package com.miremex.objectmodel.elements;

/**
 * An expression element: an item of a chart or of a statistic, computed from code.
 */
public class Expression extends AbstractModelElement implements OMExpression {
}
