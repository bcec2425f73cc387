package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A network of routes on a GIS map.
 */
public class GISNetwork extends AbstractMarkup implements OMGISNetwork {
}
