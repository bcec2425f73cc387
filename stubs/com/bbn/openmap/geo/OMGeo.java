// Stand-in for the OpenMap library (com.bbn.openmap), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package com.bbn.openmap.geo;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.geom.NonRegional;
import com.bbn.openmap.proj.Projection;

/** Graphics defined by points on the sphere. */
public final class OMGeo {

    private OMGeo() {
    }

    /** A point graphic. */
    public static class Pt extends OMPoint {
        /** @param isDegrees whether lat and lon are in degrees (else radians) */
        public Pt(double lat, double lon, boolean isDegrees) {
            super(isDegrees ? lat : Math.toDegrees(lat), isDegrees ? lon : Math.toDegrees(lon), 2);
        }
    }

    /** A closed area through the points. */
    public static class Polygon extends OMGraphic {
        private final GeoArray points;

        public Polygon(GeoArray points) {
            this.points = points;
        }

        @Override
        public boolean generate(Projection proj) {
            double[] ll = points.toLLDegrees();
            double[] closed = java.util.Arrays.copyOf(ll, ll.length + 2);
            closed[ll.length] = ll[0];
            closed[ll.length + 1] = ll[1];
            shape = projectPath(proj, closed, true);
            return true;
        }
    }

    /** An open line through the points. */
    public static class Polyline extends OMGraphic implements NonRegional {
        private final GeoArray points;

        public Polyline(Geo[] points) {
            this.points = new GeoArray.Double(points);
        }

        @Override
        protected boolean isFillable() {
            return false;
        }

        @Override
        public boolean generate(Projection proj) {
            shape = projectPath(proj, points.toLLDegrees(), false);
            return true;
        }
    }
}
