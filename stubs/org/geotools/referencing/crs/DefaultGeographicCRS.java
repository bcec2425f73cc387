// Stand-in for GeoTools (org.geotools), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package org.geotools.referencing.crs;

import org.geotools.api.referencing.crs.CoordinateReferenceSystem;

/** Geographic coordinates (longitude first, degrees). */
public final class DefaultGeographicCRS implements CoordinateReferenceSystem {

    /** WGS84 longitude/latitude (EPSG:4326 with longitude first). */
    public static final DefaultGeographicCRS WGS84 = new DefaultGeographicCRS();

    private DefaultGeographicCRS() {
    }
}
