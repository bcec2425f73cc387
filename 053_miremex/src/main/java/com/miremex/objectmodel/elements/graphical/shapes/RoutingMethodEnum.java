package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * Values of the routing method setting of model elements.
 */
public enum RoutingMethodEnum {
    FASTEST,
    SHORTEST
}
