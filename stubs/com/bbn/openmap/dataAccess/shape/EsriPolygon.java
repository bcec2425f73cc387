// Stand-in for the OpenMap library (com.bbn.openmap), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package com.bbn.openmap.dataAccess.shape;

import com.bbn.openmap.omGraphics.OMPoly;

/** A shapefile polygon ring; always a closed, fillable area. Points are latitude, longitude pairs (see OMPoly for units). */
public class EsriPolygon extends OMPoly implements EsriGraphic {

    public EsriPolygon(double[] llPoints, int units, int lType) {
        super(llPoints, units, lType);
    }

    @Override
    public boolean isPolygon() {
        return true;
    }

    @Override
    public double[] getExtents() {
        double[] e = {Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY};
        for (int i = 0; i + 1 < rawllpts.length; i += 2) {
            double lat = Math.toDegrees(rawllpts[i]), lon = Math.toDegrees(rawllpts[i + 1]);
            e[0] = Math.min(e[0], lat);
            e[1] = Math.min(e[1], lon);
            e[2] = Math.max(e[2], lat);
            e[3] = Math.max(e[3], lon);
        }
        return e;
    }
}
