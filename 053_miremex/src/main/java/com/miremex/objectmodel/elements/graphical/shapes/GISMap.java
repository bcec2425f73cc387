/*
 * A map element inside an agent's presentation that keeps its GIS markup as typed children and
 * hands it out by kind: shapefiles, networks and multi-regions. Each of these lists is read from
 * the single children list. That list is held here but served through the IChildrenContainer
 * default methods. Position, size, centre coordinates and generalization settings are plain fields
 * with no checks. clone() gives the copy its own list of copied children. The engine destroys the
 * map through a method named by a plain string.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.markup.AbstractLevelElement;

import com.miremex.objectmodel.elements.graphical.OMLabel;
import com.miremex.objectmodel.elements.graphical.Label;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IChildrenContainer;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;

import java.util.ArrayList;
import java.util.List;
import com.miremex.objectmodel.elements.graphical.markup.OMGISNetwork;

import com.miremex.objectmodel.elements.graphical.analysis.charts.IEngineDestroyableClass;

/**
 * A GIS map shown in an agent type: it holds the GIS markup (networks, regions, points) placed on it.
 */
public class GISMap extends AbstractShape implements OMGISMap, AbstractLevelElement, IEngineDestroyableClass, IChildrenContainer {

    /**
     * The only store of child elements; the typed getters below all read from it, so elements
     * added here show up in them.
     */
    private List<AbstractModelElement> children = new ArrayList<>();

    @Override
    public List<AbstractModelElement> getChildList() {
        // Hands out the live list, not a copy, so callers that add or remove elements change the
        // map's children directly.
        return children;
    }

    @Override
    public List<AbstractModelElement> getChildren() {
        // Overridden only to delegate to the interface's default, which resolves the same method
        // being inherited from more than one supertype.
        return IChildrenContainer.super.getChildren();
    }

    @Override
    public List<OMAbstractAnimationLayerElement> getAnimationLayerElements() {
        return IChildrenContainer.super.getAnimationLayerElements();
    }

    /**
     * @return a copy holding copies of the children
     */
    @Override
    public GISMap clone() {
        // The superclass clone gives the copy this map's fields, including its reference to the
        // children list.
        GISMap copy = (GISMap) super.clone();
        // A fresh list is needed first, so the children copied next are added to a list owned by
        // the copy and not to this map's list.
        copy.children = new ArrayList<>();
        copy.copyChildrenOf(this);
        return copy;
    }


    private double x;
    private double y;
    /**
     * A new map starts with generalization following the map scale; scale and
     * absolutePrecisionGeneralization are stored next to this flag.
     */
    private boolean mapScaleBasedGeneralization = true;
    private double scale;
    private int absolutePrecisionGeneralization;

    /**
     * @return the shapefiles shown on the map
     */
    public List<GISShapeFile> getShapeFiles() {
        // Asks the container for the children of this type, so the result depends on what is
        // currently in the children list.
        return getChildren(GISShapeFile.class);
    }

    @Override
    public List<OMGISNetwork> getGISNetworks() {
        return getChildren(OMGISNetwork.class);
    }

    @Override
    public boolean isMapScaleBasedGeneralization() {
        return mapScaleBasedGeneralization;
    }

    public void setMapScaleBasedGeneralization(boolean mapScaleBasedGeneralization) {
        this.mapScaleBasedGeneralization = mapScaleBasedGeneralization;
    }

    /**
     * @return the scale of the map the generalization of its shapes follows
     */
    @Override
    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    @Override
    public int getAbsolutePrecisionGeneralization() {
        return absolutePrecisionGeneralization;
    }

    public void setAbsolutePrecisionGeneralization(int absolutePrecisionGeneralization) {
        this.absolutePrecisionGeneralization = absolutePrecisionGeneralization;
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public void setX(double x) {
        this.x = x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public void setY(double y) {
        this.y = y;
    }

    @Override
    public List<com.miremex.objectmodel.elements.GISMultiRegion> getGISMultiRegions() {
        // Narrows the interface's wildcard list to the concrete multi-region type, read from the
        // children in the same way as the other typed getters.
        return getChildren(com.miremex.objectmodel.elements.GISMultiRegion.class);
    }

    /**
     * Each map gets its own label when it is built; the field is final, so the label object is
     * never replaced, only changed.
     */
    private final OMLabel label = new Label();

    @Override
    public OMLabel getLabel() {
        return label;
    }

    private double width;
    private double height;
    private double latitude;
    private double longitude;
    public double getWidth() { return width; }
    public void setWidth(double width) { this.width = width; }
    public double getHeight() { return height; }
    public void setHeight(double height) { this.height = height; }
    /** @return the latitude of the map's centre, in degrees */
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    /** @return the longitude of the map's centre, in degrees */
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    /**
     * Created once with the map and never replaced, so callers change its settings in place
     * through the getter.
     */
    private final SearchParameters searchParameters = new SearchParameters();
    public SearchParameters getSearchParameters() { return searchParameters; }

    /** The engine's map is destroyed with the agent: it releases its layers. */
    @Override
    public String getEngineDestroyMethodName() {
        // The method name is a plain string, so renaming that method on the engine side would not
        // be caught when this code is compiled.
        return "destroy";
    }
}
