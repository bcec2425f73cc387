package com.miremex.objectmodel.elements.graphical.markup.gis;

/**
 * A route (a line through points) on a GIS map; in a network it runs from one GIS point to another.
 */
public class GISRoute extends AbstractPointableGIS implements OMGISRoute {

    private GISPoint source;
    private GISPoint target;

    public GISPoint getSource() { return source; }
    public void setSource(GISPoint source) { this.source = source; }
    public GISPoint getTarget() { return target; }
    public void setTarget(GISPoint target) { this.target = target; }
}
