/*
 * Presents a draw2d PointList through the GPointList<OMPoint> interface by forwarding each call to
 * the wrapped list. Incoming OMPoints and GRectangles are converted to draw2d types through
 * EclipseGeometry, and draw2d results are converted back the same way. A single scratchPoint per
 * proxy is the conversion target for every point written and the fill target for most points read.
 * Operations that take only ints or doubles pass through unchanged.
 */
package com.miremex.util;

import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GRectangle;
import com.miremex.objectmodel.elements.geometry.OMPoint;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

public class PointListProxy extends GPointList<OMPoint> {
  /**
   * Kept by reference, so every change made through this proxy lands in the caller's draw2d list,
   * and other holders of that list see it.
   */
  private final org.eclipse.draw2d.geometry.PointList pointList;
  
  //Note: This shared scratch point is not thread-safe
  private final org.eclipse.draw2d.geometry.Point scratchPoint = EclipseGeometry.newEPrecisionPoint();
  
  private static final long serialVersionUID = -3034836861283572862L;

  public PointListProxy(org.eclipse.draw2d.geometry.PointList pointList) {
    this.pointList = pointList;
  }
  
  @Override
  public void addAll(GPointList list) {
    pointList.addAll(EclipseGeometry.fromPointList(list));
  }

  @Override
  public void addPoint(OMPoint point) {
    // The OMPoint is converted into the shared scratchPoint rather than a new draw2d point, so
    // each call reuses one object.
    pointList.addPoint(EclipseGeometry.fromPoint(scratchPoint, point));
  }

  @Override
  public void addPoint(int x, int y) {
    pointList.addPoint(x, y);
  }

  @Override
  public GRectangle getBounds() {
    return EclipseGeometry.toRectangle(pointList.getBounds());
  }

  @Override
  public GPointList getCopy() {
    // The EclipseGeometry.toPointList result is cast to GPointList; a result of any other type
    // fails with ClassCastException.
    return (GPointList) EclipseGeometry.toPointList(pointList);
  }

  @Override
  public OMPoint getFirstPoint() {
    return EclipseGeometry.toPoint(pointList.getFirstPoint());
  }

  @Override
  public GPoint getLastPoint() {
    return EclipseGeometry.toPoint(pointList.getLastPoint());
  }

  @Override
  public boolean equals(Object o) {
    // Compares o against the wrapped draw2d list, not against this proxy, so the result is
    // whatever that list's equals decides.
    return pointList.equals(o);
  }

  @Override
  public GPoint getMidpoint() {
    return EclipseGeometry.toPoint(pointList.getMidpoint());
  }

  @Override
  public GPoint getPoint(int index) {
    // The wrapped list writes the point at index into scratchPoint, which is then converted to a
    // GPoint.
    return EclipseGeometry.toPoint(pointList.getPoint(scratchPoint, index));
  }

  @Override
  public GPoint getPoint(GPoint point, int index) {
    // Reads into scratchPoint first, then EclipseGeometry writes the coordinates into the caller's
    // point, and that point is returned.
    return EclipseGeometry.toPoint(point, pointList.getPoint(scratchPoint, index));
  }

  @Override
  public void insertPoint(OMPoint point, int index) {
    pointList.insertPoint(EclipseGeometry.fromPoint(scratchPoint, point), index);
  }

  @Override
  public boolean intersects(GRectangle rectangle) {
    return pointList.intersects(EclipseGeometry.fromRectangle(rectangle));
  }

  @Override
  public void performScale(double scale) {
    pointList.performScale(scale);
  }

  @Override
  public void performTranslate(int dx, int dy) {
    pointList.performTranslate(dx, dy);
  }

  @Override
  public void removeAllPoints() {
    pointList.removeAllPoints();
  }

  @Override
  public GPoint removePoint(int index) {
    // The point removed from the draw2d list is converted into a freshly created GPoint, not into
    // scratchPoint.
    return EclipseGeometry.toPoint(new GPoint(), pointList.removePoint(index));
  }

  @Override
  public void reverse() {
    pointList.reverse();
  }

  @Override
  public String toString() {
    return pointList.toString();
  }

  @Override
  public void setPoint(OMPoint point, int index) {
    pointList.setPoint(EclipseGeometry.fromPoint(scratchPoint, point), index);
  }

  @Override
  public void setSize(int newSize) {
    pointList.setSize(newSize);
  }

  @Override
  public int size() {
    return pointList.size();
  }

  @Override
  public int[] toIntArray() {
    return pointList.toIntArray();
  }

  @Override
  public void translate(int dx, int dy) {
    pointList.translate(dx, dy);
  }

  @Override
  public void transpose() {
    pointList.transpose();
  }

  @Override
  public boolean polygonContainsPoint(int x, int y) {
    return pointList.polygonContainsPoint(x, y);
  }

  @Override
  public boolean polylineContainsPoint(int x, int y, int traversal) {
    return pointList.polylineContainsPoint(x, y, traversal);
  }

  @Override
  public OMPoint get(int index) {
    return EclipseGeometry.toPoint(pointList.getPoint(scratchPoint, index));
  }

  @Override
  public OMPoint get(OMPoint point, int index) {
    // The caller's point is first copied into scratchPoint, which then serves as the draw2d fill
    // target. Its old values are overwritten by the point at index before the result is written
    // back into point.
    return EclipseGeometry.toPoint(point, pointList.getPoint(EclipseGeometry.fromPoint(scratchPoint, point), index));
  }
}
