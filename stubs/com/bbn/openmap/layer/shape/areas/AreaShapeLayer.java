// Stand-in for the OpenMap library (com.bbn.openmap), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package com.bbn.openmap.layer.shape.areas;

import com.bbn.openmap.layer.shape.SpatialIndex;
import com.bbn.openmap.omGraphics.DrawingAttributes;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * A map layer of the shapes in a shapefile (property "shapeFile"), drawn with the drawing
 * attributes from the same properties. Properties "minScale" and "maxScale" bound the scales
 * at which it is meant to be shown.
 */
public class AreaShapeLayer {

    protected AreaHandler areas;
    protected SpatialIndex spatialIndex;
    protected DrawingAttributes drawingAttributes = new DrawingAttributes();
    private Projection projection;
    private OMGraphicList list;
    private float minScale = 0f;
    private float maxScale = Float.MAX_VALUE;

    public void setProperties(Properties props) {
        setProperties(null, props);
    }

    public void setProperties(String prefix, Properties props) {
        String pre = prefix == null || prefix.isEmpty() ? "" : prefix + ".";
        try {
            spatialIndex = new SpatialIndex(props.getProperty(pre + "shapeFile"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        drawingAttributes.setProperties(prefix, props);
        String v = props.getProperty(pre + "minScale");
        if (v != null) minScale = Float.parseFloat(v.trim());
        v = props.getProperty(pre + "maxScale");
        if (v != null) maxScale = Float.parseFloat(v.trim());
        areas = new AreaHandler(spatialIndex, drawingAttributes);
        areas.setProperties(prefix, props);
    }

    public AreaHandler getAreas() {
        return areas;
    }

    public SpatialIndex getSpatialIndex() {
        return spatialIndex;
    }

    public Projection getProjection() {
        return projection;
    }

    public void setProjection(Projection projection) {
        this.projection = projection;
    }

    public float getMinScale() {
        return minScale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    /** The shapes in view of the projection, styled and generated; empty without a projection. */
    public OMGraphicList prepare() {
        if (projection == null) return new OMGraphicList();
        double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
        int w = projection.getWidth(), h = projection.getHeight();
        boolean wrap = false;
        for (int i = 0; i <= 4; i++) {
            for (int j = 0; j <= 4; j++) {
                Point2D ll = projection.inverse(w * i / 4.0, h * j / 4.0);
                if (Double.isNaN(ll.getX()) || Double.isNaN(ll.getY())) {
                    wrap = true;
                    continue;
                }
                minLat = Math.min(minLat, ll.getY());
                maxLat = Math.max(maxLat, ll.getY());
                minLon = Math.min(minLon, ll.getX());
                maxLon = Math.max(maxLon, ll.getX());
            }
        }
        Point2D left = projection.inverse(0, h / 2.0), right = projection.inverse(w, h / 2.0);
        if (wrap || left.getX() > right.getX()) {
            minLon = -180;
            maxLon = 180;
        }
        return areas.getGraphics(minLat, minLon, maxLat, maxLon, projection);
    }

    public void setList(OMGraphicList list) {
        this.list = list;
    }
}
