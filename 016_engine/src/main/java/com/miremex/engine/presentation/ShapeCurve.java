package com.miremex.engine.presentation;

import com.miremex.engine.Point;
import com.miremex.engine.internal.presentation.PresentationProperties;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.awt.Color;
import java.awt.Paint;
import java.util.List;
import java.util.Random;

/**
 * A curve element described by an array of points.
 * Points are connected by Bezier curve.
 */
public class ShapeCurve extends ShapePolyLine {

    private static final long serialVersionUID = 5801072446732149500L;

    /**
     * This flag decides how dx/dy are read in postSVGShapeSpecificAttributes. When true, points
     * are anchor, control, control, anchor and so on. When false, every point is an anchor and the
     * control points are computed.
     */
    private boolean manualControlPoints = false;

    public ShapeCurve() {
        setDrawMode(DEFAULT_DRAW_MODE);
    }

    /**
     * Creates a dynamic MireMex shape for given arguments.
     *
     * @deprecated Use {@link #ShapeCurve(boolean, double, double, Paint, Paint, int, boolean, double[], double[], boolean, double, com.miremex.engine.presentation.LineStyle)}
     */
    @Deprecated
    public ShapeCurve( boolean   visible,
                     double  x,
                     double  y,
                     Color fillColor,
                     Color lineColor,
                     int     lineWidth,
                     double[]  xpoints,
                     double[]  ypoints,
                     boolean   faceCamera,
                     double  dz,
                     LineStyle lineStyle ) {
        this(   visible, x, y, fillColor, lineColor, lineWidth,
                false, xpoints, ypoints, faceCamera, dz, lineStyle);
    }

    /**
     * Creates a dynamic MireMex shape for given arguments.
     *
     * @param visible                 a visible or invisible shape
     * @param x                       x position of the shape's origin point
     * @param y                       y position of the shape's origin point
     * @param fillColor               the fill color
     * @param lineColor               the outline color
     * @param lineWidth               the width of the line
     * @param manualControlPoints     whether user has set control points manual
     * @param xpoints                 a sequence of x coordinates of the point's relative to the origin point
     * @param ypoints                 a sequence of y coordinates of the point's relative to the origin point
     * @param faceCamera              face camera
     * @param dz                      z coordinate
     * @param lineStyle               line style
     */
    public ShapeCurve(boolean visible, double x, double y, Paint fillColor, Paint lineColor,
                      int lineWidth, boolean manualControlPoints, double[] xpoints, double[] ypoints, boolean faceCamera,
                      double dz, LineStyle lineStyle) {
        super(DEFAULT_DRAW_MODE, visible, x, y, 0, fillColor, lineColor, lineWidth,
                xpoints, ypoints, countPoints(xpoints, ypoints), faceCamera, 0, dz, lineStyle);
        // This is set after the superclass constructor, so it must not be read during that
        // constructor.
        this.manualControlPoints = manualControlPoints;
    }

    @Override
    public boolean contains(double x, double y) {
    	return PresentationProperties.curveContains(
        		PresentationProperties.toLocalX(
        				x, y, this.x, this.y, this.rotation, scaleX
                ),
                PresentationProperties.toLocalY(
                		x, y, this.x, this.y, this.rotation, scaleY
                ),
                super.pointCount, this.dx, super.dy, manualControlPoints, closed);
    }

    /**
     * Length and bounds are not computed for a Bezier curve, so callers must not use them.
     */
    @Override
    public double length() {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getXMin() {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getXMax() {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getYMin() {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getYMax() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Point randomPointInside(Random r) {
        throw new UnsupportedOperationException();
    }

    /**
     * @return {@code true} if control points have been set by user, {@code false} if control points was created
     * by automatic creation of Bezier curve
     */
    public boolean isManualControlPoints() {
        return manualControlPoints;
    }

    /**
     * Sets control points creation mode.
     * Change this value for auto/manual creation of Bezier curve for main points (anchors) of the curve
     *
     * @param manualControlPoints mode
     */
    public void setManualControlPoints(boolean manualControlPoints) {
        // This only changes how the existing dx/dy arrays are read. The points themselves stay as
        // they are.
        this.manualControlPoints = manualControlPoints;
    }


    @Override
    public double getPointDx(int i) {
        return super.getPointDx(i);
    }

    @Override
    public double getPointDy(int i) {
        return super.getPointDy(i);
    }

    @Override
    public void setPointDx(int i, double dx) {
        super.setPointDx(i, dx);
    }

    @Override
    public void setPointDy(int i, double dy) {
        super.setPointDy(i, dy);
    }

    @Override
    public void setPoint(int i, double dx, double dy) {
        super.setPoint(i, dx, dy);
    }

    @Override
    public final ShapeCurve clone() {
        return (ShapeCurve) super.clone();
    }

    @Override
    protected String getSVGElementName() {
        return "path";
    }

    @Override
    public void postSVGShapeSpecificAttributes(List<String> attributes, List<String> values, boolean drawAsInCreateIcon) {
        StringBuilder pValue = new StringBuilder("");

        // The path always starts at point 0, so at least one point is required.
        pValue.append("M").append(SharedUtils.svgNumberFormat(this.dx[0])).append(" ").append(SharedUtils.svgNumberFormat(dy[0])).append(" ");

        final double divider = 3.;

        if (manualControlPoints) {
            // An open curve needs 3k+1 points for k segments. With 7 points, num is 4 and i is 0
            // and 3, giving segments 0-1-2-3 and 3-4-5-6. A closed curve uses 3k points, and its
            // last segment ends back at point 0.
            final int num = closed ? pointCount : pointCount - 3;
            for (int i = 0; i < num; i += 3) {
                double  x, y;
                // Closed case with 6 points: at i=3 the controls are points 4 and 5, and the end
                // is point 0.
                if (closed && i >= num - 3) {
                    x = this.dx[0];
                    y = dy[0];
                } else {
                    x = this.dx[i + 3];
                    y = dy[i + 3];
                }
                pValue.append("C ")
                        .append(SharedUtils.svgNumberFormat(this.dx[i + 1])).append(" ").append(SharedUtils.svgNumberFormat(dy[i + 1])).append(", ")
                        .append(SharedUtils.svgNumberFormat(this.dx[i + 2])).append(" ").append(SharedUtils.svgNumberFormat(dy[i + 2])).append(", ")
                        .append(SharedUtils.svgNumberFormat(x)).append(" ").append(SharedUtils.svgNumberFormat(y)).append(" ");
            }
        } else {
            // In auto mode each segment is drawn between neighbouring anchors. Its control points
            // are offset by a third of the chord between that anchor's neighbours. Open
            // (0,0),(3,0),(6,3) gives "C 0 0, 1 -1, 3 0" and then "C 5 1, 6 3, 6 3".
            final int num = closed ? pointCount : pointCount - 1;
            for (int i = 0; i < num; i++) {
                double x, y;
                // This happens only for a closed curve, where the closing segment ends at point 0.
                if (i == pointCount - 1) {
                    x = this.dx[0];
                    y = dy[0];
                } else {
                    x = this.dx[i + 1];
                    y = dy[i + 1];
                }
                double x1, y1, x2, y2;

                // On an open curve the first control of the first segment sits on the start
                // anchor, so there is no tangent there.
                if (i == 0 && !closed) {
                    x1 = this.dx[i];
                    y1 = dy[i];
                } else
                {
                    // The modulo wraps neighbours around for closed curves. Adding pointCount
                    // keeps the index non-negative at i=0.
                    x1 = this.dx[i] + (this.dx[(i + 1) % pointCount] - this.dx[(i - 1 + pointCount) % pointCount])/divider;
                    y1 = dy[i] + (dy[(i + 1) % pointCount] - dy[(i - 1 + pointCount) % pointCount])/divider;
                }

                // On an open curve the second control of the last segment sits on the end anchor.
                if (i + 1 == num && !closed) {
                    x2 = this.dx[i + 1];
                    y2 = dy[i + 1];
                } else
                {
                    x2 = this.dx[(i + 1) % pointCount] - (this.dx[(i + 2) % pointCount] - this.dx[i])/divider;
                    y2 = dy[(i + 1) % pointCount] - (dy[(i + 2) % pointCount] - dy[i])/divider;
                }

                pValue.append("C ")
                .append(SharedUtils.svgNumberFormat(x1)).append(" ").append(SharedUtils.svgNumberFormat(y1)).append(", ")
                .append(SharedUtils.svgNumberFormat(x2)).append(" ").append(SharedUtils.svgNumberFormat(y2)).append(", ")
                .append(SharedUtils.svgNumberFormat(x)).append(" ").append(SharedUtils.svgNumberFormat(y));
            }
        }

        if (isClosed()) {
            // "Z" closes the path back to the start point.
            pValue.append(" Z");
        }
        PresentationProperties.addAttribute(attributes, values, "d", pValue.toString());
    }
}
