// Stand-in for the OpenMap library (com.bbn.openmap), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

/**
 * A polyline or polygon through latitude, longitude pairs, kept in radians (getUnits() is
 * RADIANS); points given in degrees are converted. It is a polygon when its last point repeats
 * the first.
 */
public class OMPoly extends OMGraphic {

    protected double[] rawllpts;

    public OMPoly(double[] llPoints, int units, int lType) {
        rawllpts = llPoints.clone();
        if (units == DECIMAL_DEGREES) {
            for (int i = 0; i < rawllpts.length; i++) rawllpts[i] = Math.toRadians(rawllpts[i]);
        }
        setLineType(lType);
    }

    public int getUnits() {
        return RADIANS;
    }

    public double[] getRawllpts() {
        return rawllpts;
    }

    public double[] getLatLonArray() {
        return rawllpts;
    }

    public double[] getLatLonArrayCopy() {
        return rawllpts.clone();
    }

    public boolean isPolygon() {
        int n = rawllpts.length;
        return n >= 6 && rawllpts[0] == rawllpts[n - 2] && rawllpts[1] == rawllpts[n - 1];
    }

    @Override
    protected boolean isFillable() {
        return isPolygon();
    }

    @Override
    public boolean generate(Projection proj) {
        double[] deg = new double[rawllpts.length];
        for (int i = 0; i < deg.length; i++) deg[i] = Math.toDegrees(rawllpts[i]);
        shape = projectPath(proj, deg, isPolygon());
        return true;
    }
}
