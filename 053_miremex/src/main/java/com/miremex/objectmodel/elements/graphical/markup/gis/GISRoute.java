package com.miremex.objectmodel.elements.graphical.markup.gis;

/**
 * A route (a line through points) on a GIS map.
 */
public class GISRoute extends AbstractGISMarkup {
}
