// Stand-in for the OpenMap library (com.bbn.openmap), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package com.bbn.openmap.dataAccess.shape;

/** A graphic read from an ESRI shapefile. */
public interface EsriGraphic {

    /** Bounding box in degrees: minimum latitude, minimum longitude, maximum latitude, maximum longitude. */
    double[] getExtents();
}
