/*
 * Describes an elliptical arc or pie sector: where it is, its two radii, its start angle and its
 * angular breadth in radians, plus an optional 3D depth. Every setter that changes a value raises
 * FLAG_MATERIAL, and resetFlags then rebuilds the PaintedArc draw command from the current fields.
 * Clicks, containment and random sampling all map canvas points into the shape's local frame
 * through LineArrowGeometry and test them against the same angle range. For SVG export, the fill
 * is written as a closed wedge path and the outline as an open arc path.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.drawing.DrawCommand;
import com.miremex.engine.internal.drawing.PaintedArc;
import com.miremex.engine.internal.presentation.LineArrowGeometry;
import com.miremex.engine.internal.presentation.SVGCommandAttributes;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.util.List;
import java.util.Random;
import java.util.StringJoiner;

public class ShapeArc extends ShapeOval {

  private static final long serialVersionUID = 5572144571178867357L;

  /**
   * Depth of the arc in 3D. Any nonzero value makes resetFlags drop the stroke, and it is exported
   * as the "3d-dz" attribute.
   */
  protected double dz = 0;

  /**
   * Start angle of the arc.
   */
  protected double angleStart = 0;
  /**
   * Angular size of the arc in radians
   */
  protected double angle = Math.PI / 2;

  public ShapeArc() {
    super();
  }

  public ShapeArc(
      boolean clickable, double x, double y, double rotation, Paint fillColor, Paint lineColor, double radiusHorizontal, double radiusVertical, double angleStart, double angle, double lineWidth,
      LineStyle lineStyle
  ) {
    // Forwards to the full constructor using the inherited draw2DMode, with z, height and depth
    // all set to 0.
    this(
        draw2DMode, clickable, x, y, 0, rotation, fillColor, lineColor, radiusHorizontal, radiusVertical, 0, 0, angleStart, angle, lineWidth,
        lineStyle
    );
  }

  public ShapeArc(
      ShapeDrawMode mode, boolean clickable, double x, double y, double z, double rotation, Paint fillColorForArc, Paint lineColorForArc, double radiusX, double radiusY, double height,
      double depth, double angleStart, double angleAngularBreadth, double lineWidth, LineStyle lineStyle
  ) {
    setDrawMode(mode);
    this.clickable = clickable;
    this.x = x;
    this.y = y;
    this.z = z;
    this.rotation = rotation;
    this.fillColor = fillColorForArc;
    this.lineColor = lineColorForArc;
    this.radiusX = radiusX;
    this.radiusY = radiusY;
    this.zHeight = height;
    this.angleStart = angleStart;
    this.angle = angleAngularBreadth;
    this.dz = depth;
    this.lineWidth = (float) lineWidth;
    this.lineStyle = lineStyle;
  }

  /**
   * Like setAngle and setDz, this returns early when the value is unchanged, so FLAG_MATERIAL is
   * raised only by a real change.
   */
  public void setAngleStart(double value) {
    if (value == this.angleStart) {
      return;
    }
    angleStart = value;
    setFlags(FLAG_MATERIAL);
  }

  public double getAngleStart() {
    return angleStart;
  }

  public void setAngle(double value) {
    if (value == this.angle) {
      return;
    }
    angle = value;
    setFlags(FLAG_MATERIAL);
  }

  public double getAngle() {
    return angle;
  }

  public void setDz(double value) {
    if (value == this.dz) {
      return;
    }
    dz = value;
    setFlags(FLAG_MATERIAL);
  }

  public double getDz() {
    return dz;
  }

  @Override
  public Point randomPointInside(Random generator) {
    // The square root keeps the points uniformly distributed over the sector area
    double angle = Utilities.uniform(angleStart, angleStart + this.angle, generator);
    double radius = Math.sqrt(Utilities.uniform(generator));

    // The local angle shadows the field and lies between angleStart and angleStart + angle. With a
    // radius fraction of 0.5, angle 0 and radiusX 10, the local point is (5, 0), which is then
    // moved to canvas coordinates.
    Point point = new Point(radius * radiusX * Math.cos(angle), radius * radiusY * Math.sin(angle), z);

    LineArrowGeometry.toGlobal(point, x, y, rotation, scaleX, scaleY);

    return point;
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean onClickAt(double canvasX, double canvasY, boolean checkClickable) {
    // A shape that cannot take the click also clears dirty, so no earlier hit is left marked.
    if (!canHandleClick(checkClickable)) {
      dirty = false;
      return false;
    }
    double dx = LineArrowGeometry.toLocalX(canvasX, canvasY, x, y, rotation, scaleX);
    double dy = LineArrowGeometry.toLocalY(canvasX, canvasY, x, y, rotation, scaleY);
    // dirty records whether the local point falls inside the sector, and onClick is called only on
    // a hit.
    dirty = LineArrowGeometry.arcContains(dx, dy, radiusX, radiusY, angleStart, angle);
    return dirty ? onClick(dx, dy) : false;
  }

  @Override
  public boolean contains(double canvasX, double canvasY) {
    double dx = LineArrowGeometry.toLocalX(canvasX, canvasY, x, y, rotation, scaleX);
    double dy = LineArrowGeometry.toLocalY(canvasX, canvasY, x, y, rotation, scaleY);
    return LineArrowGeometry.arcContains(dx, dy, radiusX, radiusY, angleStart, angle);
  }

  @Override
  public void draw(Panel panel, Graphics2D g2d, AffineTransform baseTransform, boolean immediately) {
    if (!isActive(immediately)) {
      return;
    }
    LineArrowGeometry.drawArc(
        panel, g2d, baseTransform, x, y, rotation, scaleX, scaleY, fillColor, lineColor, radiusX, radiusY, angleStart, angle, lineWidth, lineStyle
    );
  }

  @Override
  public ShapeArc clone() {
    return (ShapeArc) super.clone();
  }

  @Override
  DrawCommand resetFlags() {
    // The fill is kept whatever the line width and height.
    Paint fillColor = this.fillColor;
    Paint strokeColor = lineColor, currentFillColor = fillColor;
    double radiusX = this.radiusX, radiusY = this.radiusY;

    // Brings the start angle into [0, 2π). Java's % keeps the sign of the dividend, so -π/2 stays
    // -π/2 and then becomes 3π/2 after adding 2π.
    double angle = this.angleStart % (2 * Math.PI);
    if (angle < 0) {
      angle += 2 * Math.PI;
    }

    // A zero or negative radius paints nothing at all: both the stroke and the fill are dropped.
    if (radiusX <= 0 || radiusY <= 0) {
      strokeColor = null;
      currentFillColor = null;
    } else {
      if (EngineUtils.isPaintSet(currentFillColor)) {
        // With a fill present, a radius no larger than half the line width would be covered by its
        // own stroke, so only the fill is kept. With width 4 and radiusX 2, the stroke is dropped.
        if (radiusX <= lineWidth / 2 || radiusY <= lineWidth / 2) {
          strokeColor = null;
        }
      }
    }

    // A shape with depth is drawn without an outline, whatever the result of the checks above.
    if (dz != 0) {
      strokeColor = null;
    }
    return new PaintedArc(
        this, radiusX, radiusY, EngineUtils.segmentCount(radiusX, radiusY), angle, this.angle, lineWidth, zHeight, dz, currentFillColor, strokeColor
    );
  }

  @Override
  public void postSVGShapeSpecificAttributes(List<String> result, List<String> text, boolean forExport) {
    // Keeps the sign of the breadth: an angle of -π/2 gives a = -π/2, and 5π/2 gives a = π/2.
    double a = getAngle() % (2 * Math.PI);
    double x0 = getAngleStart();
    double x1 = x0 + getAngle();

    double rx = getRadiusX();
    double ry = getRadiusY();
    double sin = Math.sin(x0);
    double cos = Math.cos(x0);
    double x0_x = rx * cos;
    double x0_y = ry * sin;
    sin = Math.sin(x1);
    cos = Math.cos(x1);
    double x1_x = rx * cos;
    double x1_y = ry * sin;

    // d2 is the fill path, which starts at the centre and draws a line to the start point so that
    // the closing Z forms a wedge. d3 is the stroke path, which starts directly on the arc.
    String d2 = "M0 0 L ";
    d2 += SharedUtils.svgNumberFormat(x0_x) + " " + SharedUtils.svgNumberFormat(x0_y) + " ";
    String d3 = "M";
    d3 += SharedUtils.svgNumberFormat(x0_x) + " " + SharedUtils.svgNumberFormat(x0_y) + " ";

    // a full circle is drawn as two half arcs
    boolean twoPaths = false;
    // This is true only when the breadth is a whole multiple of 2π larger than π, such as 2π,
    // because then the arc's start and end points coincide. The second half-arc goes through the
    // point opposite the start.
    if (Math.abs(a) < 1E-10 && Math.abs(getAngle()) > Math.PI)
      twoPaths = true;

    if (twoPaths) {
      String path = "A " + SharedUtils.svgNumberFormat(rx) + " " + SharedUtils.svgNumberFormat(ry) + " 0 1 1 " +
          SharedUtils.svgNumberFormat(-x0_x) + " " + SharedUtils.svgNumberFormat(-x0_y) + " " +
          "A " + SharedUtils.svgNumberFormat(rx) + " " + SharedUtils.svgNumberFormat(ry) + " 0 1 1 " +
          SharedUtils.svgNumberFormat(x0_x) + " " + SharedUtils.svgNumberFormat(x0_y) + " ";
      d2 += path;
      d3 += path;
    } else {
      // For a breadth of 3π/2, |a| > π sets the large-arc flag to 1 and a > 0 sets the sweep flag
      // to 1. For -π/2, both flags are 0.
      String path = "A " + SharedUtils.svgNumberFormat(rx) + " " + SharedUtils.svgNumberFormat(ry) + " " +
          "0 " +             //x-axis-rotation
          (Math.abs(a) > Math.PI ? "1 " : "0 ") +    //large-arc-flag
          (a > 0 ? "1 " : "0 ") +    //sweep-flag
          SharedUtils.svgNumberFormat(x1_x) + " " + SharedUtils.svgNumberFormat(x1_y) + " ";
      d2 += path;
      d3 += path;
    }

    // Only the fill path is closed with Z, so the stroke does not draw the two radial edges of the
    // wedge.
    SVGCommandAttributes.add(result, text, "data-fill", d2 + "Z");
    SVGCommandAttributes.add(result, text, "data-stroke", d3);
    SVGCommandAttributes.add(result, text, "3d-dz", getDz());
    SVGCommandAttributes.add(result, text, "3d-z-height", getZHeight());

    StringJoiner arcSettings = new StringJoiner(",");
    // The "3d-arc" value is radiusX, radiusY, start and breadth as a comma-separated list, with
    // both angles negated.
    arcSettings.add(SharedUtils.svgNumberFormat(getRadiusX())).add(SharedUtils.svgNumberFormat(getRadiusY()))
        .add(SharedUtils.svgNumberFormat(-getAngleStart())).add(SharedUtils.svgNumberFormat(-getAngle()));
    SVGCommandAttributes.add(result, text, "3d-arc", arcSettings);
  }

}
