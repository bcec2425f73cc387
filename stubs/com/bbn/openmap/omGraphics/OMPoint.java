// Stand-in for the OpenMap library (com.bbn.openmap), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/** A point at a latitude/longitude (degrees), drawn as a square or circle of a pixel radius. */
public class OMPoint extends OMGraphic {

    protected double lat, lon;
    private int radius;
    private boolean oval;

    public OMPoint(double lat, double lon, int radius) {
        this.lat = lat;
        this.lon = lon;
        this.radius = radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setOval(boolean oval) {
        this.oval = oval;
    }

    @Override
    public boolean generate(Projection proj) {
        Point2D p = proj.forward(lat, lon);
        if (Double.isNaN(p.getX()) || Double.isNaN(p.getY())) {
            shape = null;
            return false;
        }
        double d = 2.0 * radius;
        shape = oval ? new Ellipse2D.Double(p.getX() - radius, p.getY() - radius, d, d)
                : new Rectangle2D.Double(p.getX() - radius, p.getY() - radius, d, d);
        return true;
    }
}
