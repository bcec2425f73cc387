// Stand-in for the OpenMap library (com.bbn.openmap), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package com.bbn.openmap.dataAccess.shape;

import com.bbn.openmap.omGraphics.OMPoint;

/** A shapefile point, in degrees. */
public class EsriPoint extends OMPoint implements EsriGraphic {

    public EsriPoint(double lat, double lon) {
        super(lat, lon, 2);
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    @Override
    public double[] getExtents() {
        return new double[]{lat, lon, lat, lon};
    }
}
