// Stand-in for GeoTools (org.geotools), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package org.geotools.geometry.jts;

import org.locationtech.jts.geom.GeometryFactory;

public final class JTSFactoryFinder {
    private static final GeometryFactory factory = new GeometryFactory();

    private JTSFactoryFinder() {
    }

    public static GeometryFactory getGeometryFactory() {
        return factory;
    }
}
