package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * Values of the route not found setting of model elements.
 */
public enum RouteNotFoundEnum {
    SHOW_ERROR_DIALOG,
    CREATE_STRAIGHT_LINE
}
