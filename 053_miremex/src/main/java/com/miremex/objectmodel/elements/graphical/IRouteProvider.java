package com.miremex.objectmodel.elements.graphical;

/**
 * An element that gives routes over a map.
 */
public interface IRouteProvider {
    OMRouteProviderProperties getRouteProviderProperties();
}
