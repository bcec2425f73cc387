package com.miremex.objectmodel.elements;

/**
 * An element with a name and a Java type (a variable, a parameter, a function argument, ...).
 */
public interface ITypedElement {

    String getType();

    String getName();
}
