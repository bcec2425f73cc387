package com.miremex.engine.internal.graph.geo;

import com.miremex.engine.internal.graph.IGVertex;

/**
 * A vertex at a point of the plane.
 */
public interface IGGeoVertex<G extends IGGeoGraph<G, V, E>, V extends IGGeoVertex<G, V, E>, E extends IGGeoEdge<G, V, E>>
    extends IGVertex<G, V, E> {

  double getX();

  double getY();

  void setX(double x);

  void setY(double y);

  void setXY(double x, double y);
}
