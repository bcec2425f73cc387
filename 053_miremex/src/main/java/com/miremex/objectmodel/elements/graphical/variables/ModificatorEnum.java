package com.miremex.objectmodel.elements.graphical.variables;

/**
 * How a parameter is kept: a plain value (STATIC), an expression evaluated on each access
 * (DYNAMIC, generated as a method), or an action (ACTION, a method returning nothing).
 */
public enum ModificatorEnum {
    STATIC,
    DYNAMIC,
    ACTION
}
