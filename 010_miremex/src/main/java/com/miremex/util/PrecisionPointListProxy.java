/*
 * Presents an EclipsePrecisionPointList through the double-precision
 * GPrecisionPointList<OMPoint2D> interface. Methods taking or returning doubles and
 * GPrecisionPoints call precisionPointList directly. The integer GPointList methods are delegated
 * to an internal PointListProxy built over the same list, so both paths read and edit one shared
 * set of points. Precise reads go through this class's own scratchPrecisionPoint, which is
 * separate from the scratch point inside pointListProxy.
 */
package com.miremex.util;

import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.GPrecisionRectangle;
import com.miremex.objectmodel.elements.geometry.GRectangle;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;

import org.eclipse.draw2d.geometry.PrecisionPoint;

public class PrecisionPointListProxy extends GPrecisionPointList<OMPoint2D> {
  /**
   * The list that both the precise methods here and the inner pointListProxy operate on.
   */
  private final EclipsePrecisionPointList precisionPointList;
  private final PointListProxy pointListProxy;
  
  //Note: This shared scratch point is not thread-safe
  private final org.eclipse.draw2d.geometry.PrecisionPoint scratchPrecisionPoint = EclipseGeometry.newEPrecisionPoint();
  
  private static final long serialVersionUID = -1688682873720785626L;

  public PrecisionPointListProxy(EclipsePrecisionPointList precisionPointList) {
    this.precisionPointList = precisionPointList;
    // Built over the same list instead of a copy, so integer operations such as addPoint(int,int)
    // change precisionPointList too.
    pointListProxy = new PointListProxy(precisionPointList);
  }
  
  @Override
  public void addPoint(double x, double y) {
    precisionPointList.addPoint(x, y);
  }

  @Override
  public GPrecisionRectangle getPreciseBounds() {
    // The rectangle from EclipseGeometry.toRectangle is cast to GPrecisionRectangle, so it must be
    // that subtype for precise bounds or a ClassCastException is thrown.
    return (GPrecisionRectangle) EclipseGeometry.toRectangle(precisionPointList.getPreciseBounds());
  }

  public GPrecisionPointList getPreciseCopy() {
    // The result of toPointList is cast to GPrecisionPointList, which fails with
    // ClassCastException if a plain list is returned.
    return (GPrecisionPointList) EclipseGeometry.toPointList(precisionPointList);
  }

  public GPrecisionPoint getPreciseFirstPoint() {
    return EclipseGeometry.toPoint(new GPrecisionPoint(), precisionPointList.getFirstPoint());
  }

  /**
   * Returns a new GPrecisionPoint each call, the same value getPreciseLastPoint gives.
   */
  @Override
  public GPrecisionPoint getLastPoint() {
    return EclipseGeometry.toPoint(new GPrecisionPoint(), precisionPointList.getLastPoint());
  }

  public GPrecisionPoint getPreciseLastPoint() {
    return EclipseGeometry.toPoint(new GPrecisionPoint(), precisionPointList.getLastPoint());
  }

  public GPrecisionPoint getPreciseMidpoint() {
    return EclipseGeometry.toPoint(new GPrecisionPoint(), precisionPointList.getMidpoint());
  }

  public GPrecisionPoint getPrecisePoint(int index) {
    // The point at index is read into scratchPrecisionPoint, then copied into a new
    // GPrecisionPoint, so callers never receive the scratch object.
    return EclipseGeometry.toPoint(new GPrecisionPoint(), precisionPointList.getPoint(scratchPrecisionPoint, index));
  }

  @Override
  public GPrecisionPoint getPoint(GPrecisionPoint point, int index) {
    // Forwards to getPrecisePoint with the caller's point as the target, so the double coordinates
    // are kept.
    return getPrecisePoint(point, index);
  }

  public GPrecisionPoint getPrecisePoint(GPrecisionPoint point, int index) {
    return EclipseGeometry.toPoint(point, precisionPointList.getPoint(scratchPrecisionPoint, index));
  }

  @Override
  public void performTranslate(double dx, double dy) {
    precisionPointList.performTranslate(dx, dy);
  }

  @Override
  public GPrecisionPoint removePrecisePoint(int index) {
    return EclipseGeometry.toPoint(new GPrecisionPoint(), precisionPointList.removePoint(index));
  }

  @Override
  public double[] toDoubleArray() {
    return precisionPointList.toDoubleArray();
  }

  @Override
  public void translate(double dx, double dy) {
    precisionPointList.translate(dx, dy);
  }

  @Override
  public OMPoint2D getFirstPoint() {
    // Returns a new GPrecisionPoint typed as OMPoint2D, built the same way as
    // getPreciseFirstPoint.
    return EclipseGeometry.toPoint(new GPrecisionPoint(), precisionPointList.getFirstPoint());
  }

  public OMPoint2D get(int index) {
    return EclipseGeometry.toPoint(new GPrecisionPoint(), precisionPointList.getPoint(scratchPrecisionPoint, index));
  }

  @Override
  public OMPoint get(OMPoint point, int index) {
    // Unlike PointListProxy.get(OMPoint,int), the caller's point is not copied into the scratch
    // first. The value at index is read into scratchPrecisionPoint and then written into point.
    return EclipseGeometry.toPoint(point, precisionPointList.getPoint(scratchPrecisionPoint, index));
  }

  @Override
  public void addAll(GPointList list) {
    // This method and all the others below go to pointListProxy and so use its integer conversions
    // and its own scratch point.
    pointListProxy.addAll(list);
  }

  @Override
  public void addPoint(OMPoint point) {
    pointListProxy.addPoint(point);
  }

  @Override
  public void addPoint(int x, int y) {
    pointListProxy.addPoint(x, y);
  }

  @Override
  public GRectangle getBounds() {
    return pointListProxy.getBounds();
  }

  @Override
  public GPointList getCopy() {
    return pointListProxy.getCopy();
  }

  @Override
  public boolean equals(Object o) {
    // Through pointListProxy, this ends up comparing o with precisionPointList itself.
    return pointListProxy.equals(o);
  }

  @Override
  public GPoint getMidpoint() {
    // Goes through the integer path and returns a GPoint; getPreciseMidpoint is the double-valued
    // version.
    return pointListProxy.getMidpoint();
  }

  @Override
  public GPoint getPoint(int index) {
    return pointListProxy.getPoint(index);
  }

  @Override
  public GPoint getPoint(GPoint point, int index) {
    return pointListProxy.getPoint(point, index);
  }

  @Override
  public void insertPoint(OMPoint point, int index) {
    pointListProxy.insertPoint(point, index);
  }

  @Override
  public boolean intersects(GRectangle rectangle) {
    return pointListProxy.intersects(rectangle);
  }

  @Override
  public void performScale(double scale) {
    pointListProxy.performScale(scale);
  }

  /**
   * Integer overload; the double overload performTranslate(double,double) goes straight to
   * precisionPointList.
   */
  @Override
  public void performTranslate(int dx, int dy) {
    pointListProxy.performTranslate(dx, dy);
  }

  @Override
  public void removeAllPoints() {
    pointListProxy.removeAllPoints();
  }

  @Override
  public GPoint removePoint(int index) {
    // Integer path returning a GPoint; removePrecisePoint removes through precisionPointList and
    // returns a GPrecisionPoint.
    return pointListProxy.removePoint(index);
  }

  @Override
  public void reverse() {
    pointListProxy.reverse();
  }

  @Override
  public String toString() {
    return pointListProxy.toString();
  }

  @Override
  public void setPoint(OMPoint point, int index) {
    pointListProxy.setPoint(point, index);
  }

  @Override
  public void setSize(int newSize) {
    pointListProxy.setSize(newSize);
  }

  @Override
  public int size() {
    return pointListProxy.size();
  }

  @Override
  public int[] toIntArray() {
    return pointListProxy.toIntArray();
  }

  @Override
  public void translate(int dx, int dy) {
    pointListProxy.translate(dx, dy);
  }

  @Override
  public void transpose() {
    pointListProxy.transpose();
  }

  @Override
  public boolean polygonContainsPoint(int x, int y) {
    return pointListProxy.polygonContainsPoint(x, y);
  }

  @Override
  public boolean polylineContainsPoint(int x, int y, int traversal) {
    return pointListProxy.polylineContainsPoint(x, y, traversal);
  }
}
