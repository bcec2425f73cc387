/*
 * Represents a node that is a single point with fixed x, y and z. It has no extent, so its
 * transfer distance is 0 and its random point is the point itself. Line color and texture map onto
 * fill color and texture. Returned points and positions get the network height added, and clicks
 * hit within a circle of radius size in the plane.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.presentation.LineArrowGeometry;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.Texture;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.util.Random;

/**
 * The node that is a point and occupies no space. It might have attached {@link Path routes} to it.
 */
public class PointNode extends Node {
  private static final long serialVersionUID = 8488134122666777034L;

  private double x;
  private double y;
  private double z;

  /**
   * Serves as the click radius and as both dimensions of the drawn ellipse.
   */
  private double size = 1.0;

  public PointNode(Agent owner, ShapeDrawMode drawMode, boolean trackingStickyCoordinates, double x, double y, double z) {
    this(owner, drawMode, trackingStickyCoordinates, x, y, z, 1.0, null);
  }

  public PointNode(Agent owner, ShapeDrawMode drawMode, boolean trackingStickyCoordinates, double x, double y,
      double z, double size, Paint fillColor) {
    super(owner, drawMode, trackingStickyCoordinates, fillColor);
    this.x = x;
    this.y = y;
    this.z = z;
    this.size = size;
    initialize();
  }

  @Override
  double computeTransferDistance(Path path, Path previousPath, Point coordOfPreviousPath, Point coordWithinFirstPath) {
    // The point has no extent to cross, so the transfer distance is always 0.
    return 0;
  }

  @Override
  public Point randomPointInside(Random randomizer, Point dst) {
    return getXYZ(dst);
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  @Override
  public double getZ() {
    return z;
  }

  public Point getXYZ() {
    return getXYZ(null);
  }

  public Point getXYZ(Point result) {
    if (result == null) {
      result = new Point();
    }
    // The network height is added after copying, so the returned z can differ from getZ().
    result.setLocation(x, y, z);
    addNetworkHeight(result);
    return result;
  }

  @Override
  public void setLineColor(Color color) {
    setFillColor(color);
  }

  @Override
  public void setLineColor(Paint paint) {
    setFillColor(paint);
  }

  @Override
  public Color getLineColor() {
    return getFillColor();
  }

  @Override
  public Texture getLineTexture() {
    return getFillTexture();
  }

  @Override
  public double getNearestPoint(double px, double py, Point destPoint) {
    // Only x and y of destPoint are written, and the result is a squared distance.
    destPoint.x = x;
    destPoint.y = y;
    return Utilities.getDistanceSq(px, py, x, y);
  }

  @Override
  public double getNearestPoint(double px, double py, double pz, Point destPoint) {
    destPoint.x = x;
    destPoint.y = y;
    destPoint.z = z;
    addNetworkHeight(destPoint);
    // destPoint gets the network height, but the returned squared distance uses the raw z.
    return Utilities.getDistanceSq(px, py, pz, x, y, z);
  }

  @MireMexInternalCodegenAPI
  @Override
  public boolean onClickAt(double wx, double wy, boolean wx_wy_converted) {
    if (!checkEnabled(wx_wy_converted)) {
      // The flag is cleared so that a hit from an earlier click does not persist.
      clickHandled = false;
      return false;
    }

    double xRel = wx - this.x;
    double yRel = wy - this.y;

    // Example with size 2: an offset of (1, 1) gives 2 ≤ 4, a hit, while (2, 1) gives 5 > 4, a
    // miss. onClick receives the offset relative to the point.
    clickHandled = Utilities.getLengthSq(xRel, yRel) <= size * size;
    if (clickHandled) {
      return onClick(xRel, yRel);
    }

    return false;
  }

  @Override
  public boolean contains(double px, double py) {
    // Exact equality with no tolerance, unlike the radius used for clicks.
    if (px == x && py == y)
      return true;
    else
      return false;
  }

  @Override
  public void draw(Panel panel, Graphics2D graphics2D, AffineTransform parentShapeAT, boolean forClick) {
    if (!checkEnabled(forClick)) {
      return;
    }
    LineArrowGeometry.drawEllipse(panel, graphics2D, parentShapeAT, x, y, 0, 3, 3, null, fillPaint, size, size, 0.0,
        LineStyle.LINE_STYLE_SOLID);
  }

  @Override
  public Position getPosition(int defaultVerticalAxisRotation, int defaultHorizontalAxisRotation, Position dst) {
    if (dst == null) {
      dst = new Position();
    }
    dst.setLocation(x, y, z);
    // The rotations are set to NaN and the default rotation arguments are ignored.
    dst.verticalRotation = Double.NaN;
    dst.rotation = Double.NaN;
    addNetworkHeight(dst);
    return dst;
  }
}
