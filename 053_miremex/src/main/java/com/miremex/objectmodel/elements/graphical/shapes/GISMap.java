package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.OMLabel;
import com.miremex.objectmodel.elements.graphical.Label;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.markup.OMGISNetwork;

import java.util.List;

/**
 * A GIS map shown in an agent type: it holds the GIS markup (networks, regions, points) placed on it.
 */
public class GISMap extends AbstractContainerElement implements OMGISMap {

    private double x;
    private double y;
    private boolean mapScaleBasedGeneralization = true;
    private double scale;
    private int absolutePrecisionGeneralization;

    /**
     * @return the shapefiles shown on the map
     */
    public List<GISShapeFile> getShapeFiles() {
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
        return getChildren(com.miremex.objectmodel.elements.GISMultiRegion.class);
    }

    private final OMLabel label = new Label();

    @Override
    public OMLabel getLabel() {
        return label;
    }
}
