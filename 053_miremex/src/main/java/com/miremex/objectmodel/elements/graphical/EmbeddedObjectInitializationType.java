package com.miremex.objectmodel.elements.graphical;

/**
 * How a population of agents is created.
 */
public enum EmbeddedObjectInitializationType {
    SPECIFIED_NUMBER,
    LOAD_FROM_DATABASE,
    EMPTY
}
