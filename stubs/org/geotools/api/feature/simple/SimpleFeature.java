// Stand-in for GeoTools (org.geotools), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package org.geotools.api.feature.simple;

/** A feature (a shape with its attributes) read from a data source. */
public interface SimpleFeature {
}
