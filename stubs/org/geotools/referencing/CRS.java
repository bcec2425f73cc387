// Stand-in for GeoTools (org.geotools), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package org.geotools.referencing;

import org.geotools.api.referencing.FactoryException;
import org.geotools.api.referencing.crs.CoordinateReferenceSystem;
import org.geotools.api.referencing.operation.MathTransform;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

/** Reference systems by EPSG code and transforms between them, handed to proj4j. */
public final class CRS {

    private static final CRSFactory factory = new CRSFactory();

    private CRS() {
    }

    /** A decoded reference system; geographic ones keep the axis order asked for. */
    private static final class Decoded implements CoordinateReferenceSystem {
        final org.locationtech.proj4j.CoordinateReferenceSystem crs;
        final boolean swap;

        Decoded(org.locationtech.proj4j.CoordinateReferenceSystem crs, boolean longitudeFirst) {
            this.crs = crs;
            this.swap = !longitudeFirst && crs.getProjection() != null && crs.getProjection().isGeographic();
        }
    }

    /**
     * The reference system of an authority code such as "EPSG:3857"; with longitudeFirst false,
     * geographic systems take latitude first.
     */
    public static CoordinateReferenceSystem decode(String code, boolean longitudeFirst) throws FactoryException {
        try {
            return new Decoded(factory.createFromName(code), longitudeFirst);
        } catch (RuntimeException e) {
            throw new FactoryException("Unknown reference system " + code, e);
        }
    }

    private static Decoded decoded(CoordinateReferenceSystem crs) throws FactoryException {
        if (crs instanceof Decoded) return (Decoded) crs;
        if (crs == DefaultGeographicCRS.WGS84) return (Decoded) decode("EPSG:4326", true);
        throw new FactoryException("Unsupported reference system " + crs);
    }

    public static MathTransform findMathTransform(CoordinateReferenceSystem source, CoordinateReferenceSystem target)
            throws FactoryException {
        Decoded s = decoded(source), t = decoded(target);
        CoordinateTransform ct;
        try {
            ct = new CoordinateTransformFactory().createTransform(s.crs, t.crs);
        } catch (RuntimeException e) {
            throw new FactoryException("No transform from " + s.crs + " to " + t.crs, e);
        }
        return (src, dst) -> {
            ProjCoordinate in = s.swap ? new ProjCoordinate(src.y, src.x) : new ProjCoordinate(src.x, src.y);
            ProjCoordinate out = ct.transform(in, new ProjCoordinate());
            dst.x = t.swap ? out.y : out.x;
            dst.y = t.swap ? out.x : out.y;
            return dst;
        };
    }
}
