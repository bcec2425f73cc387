/*
 * Presents a GPointList as a draw2d PointList so draw2d code can work on the object-model list.
 * Each overridden method forwards to gPointList. Draw2d points and rectangles passed in are
 * converted to object-model types through EclipseGeometry, and results are converted back. One
 * GPrecisionPoint per proxy is reused for converted arguments and for reads.
 */
package com.miremex.util;

import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;

public class PointListReverseProxy extends org.eclipse.draw2d.geometry.PointList {
  /**
   * Held by reference, so edits made by draw2d code through this proxy change the caller's
   * GPointList directly.
   */
  private final GPointList gPointList;
  /**
   * Shared by every call on this proxy. Arguments to addPoint, insertPoint and setPoint are
   * converted into it, and getPoint fills it, so overlapping calls on one proxy would overwrite
   * each other's values.
   */
  private final GPrecisionPoint scratchPrecisionPoint = EclipseGeometry.newOMPrecisionPoint();

  private static final long serialVersionUID = -3034836861283572862L;

  public PointListReverseProxy(GPointList gPointList) {
    this.gPointList = gPointList;
  }
  
  @Override
  public void addAll(org.eclipse.draw2d.geometry.PointList list) {
    // The draw2d list is first turned into an object-model list with EclipseGeometry.toPointList,
    // cast to GPointList, and then appended. A result of another type throws ClassCastException.
    gPointList.addAll((GPointList) EclipseGeometry.toPointList(list));
  }

  @Override
  public void addPoint(org.eclipse.draw2d.geometry.Point point) {
    gPointList.addPoint(EclipseGeometry.toPoint(scratchPrecisionPoint, point));
  }

  @Override
  public void addPoint(int x, int y) {
    gPointList.addPoint(x, y);
  }

  @Override
  public org.eclipse.draw2d.geometry.Rectangle getBounds() {
    return EclipseGeometry.fromRectangle(gPointList.getBounds());
  }

  @Override
  public org.eclipse.draw2d.geometry.PointList getCopy() {
    // Builds a new draw2d list from the current contents of gPointList, so later edits to the copy
    // do not go through this proxy.
    return EclipseGeometry.fromPointList(gPointList);
  }

  @Override
  public org.eclipse.draw2d.geometry.Point getFirstPoint() {
    // The first point is cast to OMPoint before conversion, and the cast throws ClassCastException
    // if gPointList returns another type.
    return EclipseGeometry.fromPoint((OMPoint) gPointList.getFirstPoint());
  }

  @Override
  public org.eclipse.draw2d.geometry.Point getLastPoint() {
    return EclipseGeometry.fromPoint(gPointList.getLastPoint());
  }

  @Override
  public boolean equals(Object o) {
    // Delegates to gPointList, so o is compared with the wrapped object-model list, not with this
    // proxy.
    return gPointList.equals(o);
  }

  @Override
  public org.eclipse.draw2d.geometry.Point getMidpoint() {
    return EclipseGeometry.fromPoint(gPointList.getMidpoint());
  }

  @Override
  public org.eclipse.draw2d.geometry.Point getPoint(int index) {
    // The point at index is read into the scratch GPrecisionPoint and then converted to a draw2d
    // Point.
    return EclipseGeometry.fromPoint(gPointList.getPoint(scratchPrecisionPoint, index));
  }

  @Override
  public org.eclipse.draw2d.geometry.Point getPoint(org.eclipse.draw2d.geometry.Point point, int index) {
    // Same read as the single-argument form, but the coordinates are written into the caller's
    // draw2d point, which is then returned.
    return EclipseGeometry.fromPoint(point, gPointList.getPoint(scratchPrecisionPoint, index));
  }

  @Override
  public void insertPoint(org.eclipse.draw2d.geometry.Point point, int index) {
    gPointList.insertPoint(EclipseGeometry.toPoint(scratchPrecisionPoint, point), index);
  }

  @Override
  public boolean intersects(org.eclipse.draw2d.geometry.Rectangle rectangle) {
    return gPointList.intersects(EclipseGeometry.toRectangle(rectangle));
  }

  @Override
  public void performScale(double scale) {
    gPointList.performScale(scale);
  }

  @Override
  public void performTranslate(int dx, int dy) {
    gPointList.performTranslate(dx, dy);
  }

  @Override
  public void removeAllPoints() {
    gPointList.removeAllPoints();
  }

  @Override
  public org.eclipse.draw2d.geometry.Point removePoint(int index) {
    // The removed object-model point is converted into a new draw2d Point, so the scratch point is
    // left untouched.
    return EclipseGeometry.fromPoint(new org.eclipse.draw2d.geometry.Point(), gPointList.removePoint(index));
  }

  @Override
  public void reverse() {
    gPointList.reverse();
  }

  @Override
  public String toString() {
    return gPointList.toString();
  }

  @Override
  public void setPoint(org.eclipse.draw2d.geometry.Point point, int index) {
    gPointList.setPoint(EclipseGeometry.toPoint(scratchPrecisionPoint, point), index);
  }

  @Override
  public void setSize(int newSize) {
    gPointList.setSize(newSize);
  }

  @Override
  public int size() {
    return gPointList.size();
  }

  @Override
  public int[] toIntArray() {
    return gPointList.toIntArray();
  }

  @Override
  public void translate(int dx, int dy) {
    gPointList.translate(dx, dy);
  }

  @Override
  public void transpose() {
    gPointList.transpose();
  }

  @Override
  public boolean polygonContainsPoint(int x, int y) {
    return gPointList.polygonContainsPoint(x, y);
  }

  @Override
  public boolean polylineContainsPoint(int x, int y, int traversal) {
    // The traversal tolerance is passed through unchanged.
    return gPointList.polylineContainsPoint(x, y, traversal);
  }
}
