// Stand-in for GeoTools (org.geotools), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package org.geotools.geometry.jts;

import org.geotools.api.referencing.operation.MathTransform;
import org.locationtech.jts.geom.CoordinateSequence;
import org.locationtech.jts.geom.CoordinateSequenceFilter;
import org.locationtech.jts.geom.Geometry;

public final class JTS {
    private JTS() {
    }

    /** A copy of the geometry with every coordinate transformed. */
    public static Geometry transform(Geometry geometry, MathTransform transform) {
        Geometry copy = geometry.copy();
        copy.apply(new CoordinateSequenceFilter() {
            @Override
            public void filter(CoordinateSequence seq, int i) {
                org.locationtech.jts.geom.Coordinate c = transform.transform(seq.getCoordinate(i),
                        new org.locationtech.jts.geom.Coordinate());
                seq.setOrdinate(i, CoordinateSequence.X, c.x);
                seq.setOrdinate(i, CoordinateSequence.Y, c.y);
            }

            @Override
            public boolean isDone() {
                return false;
            }

            @Override
            public boolean isGeometryChanged() {
                return true;
            }
        });
        copy.geometryChanged();
        return copy;
    }
}
