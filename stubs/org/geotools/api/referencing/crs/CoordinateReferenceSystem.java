// Stand-in for GeoTools (org.geotools), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package org.geotools.api.referencing.crs;

/** A coordinate reference system. */
public interface CoordinateReferenceSystem {
}
