package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * Values of the route provider type setting of model elements.
 */
public enum RouteProviderTypeEnum {
    STRAIGHT,
    WEB_SERVICE,
    FILE_BASED

}
