/*
 * Presents a GPrecisionPointList as an EclipsePrecisionPointList so draw2d precision code can work
 * on the object-model list. Double-valued and PrecisionPoint methods call gPrecisionPointList
 * directly and convert results with EclipseGeometry. Integer draw2d methods go through an inner
 * PointListReverseProxy built over the same list, so both paths edit one set of points. Reads use
 * scratchGPrecisionPoint as the fill target before converting to a new or caller-supplied
 * PrecisionPoint.
 */
package com.miremex.util;

import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;

public class PrecisionPointListReverseProxy extends EclipsePrecisionPointList {
  private final GPrecisionPointList<?> gPrecisionPointList;
  private final PointListReverseProxy pointListReverseProxy;
  
  /**
   * Shared by every precise read on this proxy and separate from the scratch point inside
   * pointListReverseProxy.
   */
  private final GPrecisionPoint scratchGPrecisionPoint = EclipseGeometry.newOMPrecisionPoint();
  
  private static final long serialVersionUID = -1688682873720785626L;

  public PrecisionPointListReverseProxy(GPrecisionPointList<?> gPrecisionPointList) {
    this.gPrecisionPointList = gPrecisionPointList;
    // Wraps the same gPrecisionPointList, so integer edits made through it are visible to the
    // precise methods here.
    pointListReverseProxy = new PointListReverseProxy(gPrecisionPointList);
  }
  
  @Override
  public void addPoint(double x, double y) {
    gPrecisionPointList.addPoint(x, y);
  }

  @Override
  public PrecisionRectangle getPreciseBounds() {
    // The converted rectangle is cast to PrecisionRectangle and must be that subtype, or a
    // ClassCastException is thrown.
    return (PrecisionRectangle) EclipseGeometry.fromRectangle(gPrecisionPointList.getPreciseBounds());
  }

  @Override
  public PrecisionPoint getLastPoint() {
    return EclipseGeometry.fromPoint(new PrecisionPoint(), gPrecisionPointList.getLastPoint());
  }

  @Override
  public PrecisionPoint getPrecisePoint(int index) {
    // The value at index is read into scratchGPrecisionPoint, then copied into a new
    // PrecisionPoint, so the scratch object is never returned.
    return EclipseGeometry.fromPoint(new PrecisionPoint(), gPrecisionPointList.getPoint(scratchGPrecisionPoint, index));
  }

  @Override
  public PrecisionPoint getPoint(PrecisionPoint point, int index) {
    // Forwards to getPrecisePoint, which writes the coordinates into the caller's PrecisionPoint
    // and returns it.
    return getPrecisePoint(point, index);
  }

  @Override
  public PrecisionPoint getPrecisePoint(PrecisionPoint point, int index) {
    return EclipseGeometry.fromPoint(point, gPrecisionPointList.getPoint(scratchGPrecisionPoint, index));
  }

  @Override
  public void performTranslate(double dx, double dy) {
    gPrecisionPointList.performTranslate(dx, dy);
  }

  @Override
  public double[] toDoubleArray() {
    return gPrecisionPointList.toDoubleArray();
  }

  @Override
  public int[] toIntArray() {
    return pointListReverseProxy.toIntArray();
  }

  @Override
  public void translate(double dx, double dy) {
    gPrecisionPointList.translate(dx, dy);
  }

  @Override
  public PrecisionPoint getFirstPoint() {
    return EclipseGeometry.fromPoint(new PrecisionPoint(), gPrecisionPointList.getFirstPoint());
  }

  @Override
  public void addAll(PointList list) {
    pointListReverseProxy.addAll(list);
  }

  @Override
  public void addPoint(Point point) {
    pointListReverseProxy.addPoint(point);
  }

  @Override
  public void addPoint(int x, int y) {
    pointListReverseProxy.addPoint(x, y);
  }

  @Override
  public Rectangle getBounds() {
    return pointListReverseProxy.getBounds();
  }

  @Override
  public PointList getCopy() {
    return pointListReverseProxy.getCopy();
  }

  @Override
  public boolean equals(Object o) {
    // Through the reverse proxy, o is compared with the wrapped gPrecisionPointList.
    return pointListReverseProxy.equals(o);
  }

  @Override
  public Point getMidpoint() {
    // Uses the integer path, returning a plain draw2d Point.
    return pointListReverseProxy.getMidpoint();
  }

  @Override
  public Point getPoint(int index) {
    return pointListReverseProxy.getPoint(index);
  }

  @Override
  public Point getPoint(Point point, int index) {
    return pointListReverseProxy.getPoint(point, index);
  }

  @Override
  public void insertPoint(Point point, int index) {
    pointListReverseProxy.insertPoint(point, index);
  }

  @Override
  public boolean intersects(Rectangle rectangle) {
    return pointListReverseProxy.intersects(rectangle);
  }

  @Override
  public void performScale(double scale) {
    pointListReverseProxy.performScale(scale);
  }

  @Override
  public void performTranslate(int dx, int dy) {
    pointListReverseProxy.performTranslate(dx, dy);
  }

  @Override
  public void removeAllPoints() {
    pointListReverseProxy.removeAllPoints();
  }

  @Override
  public PrecisionPoint removePoint(int index) {
    // Goes to removePrecisePoint directly instead of the reverse proxy, so the removed point keeps
    // its double coordinates and comes back as a new PrecisionPoint.
    return EclipseGeometry.fromPoint(new PrecisionPoint(), gPrecisionPointList.removePrecisePoint(index));
  }

  @Override
  public void reverse() {
    pointListReverseProxy.reverse();
  }

  @Override
  public String toString() {
    return pointListReverseProxy.toString();
  }

  @Override
  public void setPoint(Point point, int index) {
    pointListReverseProxy.setPoint(point, index);
  }

  @Override
  public void setSize(int newSize) {
    pointListReverseProxy.setSize(newSize);
  }

  @Override
  public int size() {
    return pointListReverseProxy.size();
  }

  /**
   * Returns the same array toIntArray gives, read from gPrecisionPointList through the reverse
   * proxy.
   */
  public int[] fromIntArray() {
    return pointListReverseProxy.toIntArray();
  }

  @Override
  public void translate(int dx, int dy) {
    pointListReverseProxy.translate(dx, dy);
  }

  @Override
  public void transpose() {
    pointListReverseProxy.transpose();
  }

  @Override
  public boolean polygonContainsPoint(int x, int y) {
    return pointListReverseProxy.polygonContainsPoint(x, y);
  }

  @Override
  public boolean polylineContainsPoint(int x, int y, int traversal) {
    // The traversal tolerance reaches gPrecisionPointList unchanged via the reverse proxy.
    return pointListReverseProxy.polylineContainsPoint(x, y, traversal);
  }
}
