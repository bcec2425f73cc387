/*
 * Adds a position in the plane to the general vertex: x and y are plain fields, set without checks
 * through the setters and printed as (x, y).
 */
package com.miremex.engine.internal.graph.geo.impl;

import com.miremex.engine.internal.graph.geo.IGGeoVertex;
import com.miremex.engine.internal.graph.impl.GAbstractVertex;

/**
 * A vertex at a point (x, y) of the plane.
 */
public abstract class GAbstractGeoVertex<G extends GAbstractGeoGraph<G, V, E>, V extends GAbstractGeoVertex<G, V, E>, E extends GAbstractGeoEdge<G, V, E>>
    extends GAbstractVertex<G, V, E> implements IGGeoVertex<G, V, E> {

  private static final long serialVersionUID = 1L;

  /**
   * Not transient, so default Java serialization keeps the coordinates, unlike the graph links
   * inherited from GAbstractVertex.
   */
  protected double x;

  protected double y;

  @Override
  public double getX() {
    return x;
  }

  @Override
  public double getY() {
    return y;
  }

  @Override
  public void setX(double x) {
    this.x = x;
  }

  @Override
  public void setY(double y) {
    this.y = y;
  }

  @Override
  public void setXY(double x, double y) {
    this.x = x;
    this.y = y;
  }

  @Override
  public String toString() {
    return "(" + x + ", " + y + ")";
  }
}
