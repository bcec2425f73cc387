// Stand-in for the OpenMap library (com.bbn.openmap), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package com.bbn.openmap.proj;

import java.util.Properties;

/**
 * Builds projections of one class from properties: CENTER (a Point2D whose x is the longitude
 * and y the latitude), SCALE, WIDTH and HEIGHT.
 */
public interface ProjectionLoader {

    Class<? extends Projection> getProjectionClass();

    Projection create(Properties props) throws ProjectionException;
}
