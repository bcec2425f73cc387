/*
 * A wall whose geometry lives in an embedded CircularCurve. The curve's callbacks send change and
 * update notices, and error creation, back to the wall. Drawing, segment access, containment,
 * nearest point, length and path conversion all forward to the curve. doInitialize sets up the
 * base wall before the curve. SVG export writes the path only when the PATH property changed and
 * the level only when LEVEL_Z changed.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Path3D;
import com.miremex.engine.Point;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.presentation.PresentationProperties;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Paint;
import java.util.Iterator;
import java.util.List;

public class Wall extends AbstractWall implements WallPresentable {
    private static final long serialVersionUID = -1734189566556441330L;
    /**
     * Anonymous subclass so that curve edits reach onChanged and onUpdated, and curve errors are
     * built by the wall's own error methods.
     */
    private final CircularCurve curve = new CircularCurve(){
        private static final long serialVersionUID = 5783980319575335873L;

        @Override
        void notifyChanged() {
            Wall.this.onChanged();
        }

        @Override
        void notifyUpdated() {
            Wall.this.onUpdated();
        }

        @Override
        RuntimeException createError(String pattern) {
            return Wall.this.error(pattern);
        }

        @Override
        RuntimeException createFormattedError(String pattern, Object... arguments) {
            return Wall.this.errorFormatted(pattern, arguments);
        }
    };


    public Wall() {
    }

    @Deprecated
    public Wall(Agent agent, ShapeDrawMode presentationMode, boolean visible, WallFillingType fillingType, Paint paint,
                double height3D, double level3D, MarkupSegment... segments) {
        super(agent, presentationMode, visible, fillingType, paint, height3D, level3D);
        // Segments are added in the order given.
        for(MarkupSegment seg : segments) {
            curve.addSegment(seg);
        }
    }

    @Override
    void doInitialize() {
        super.doInitialize();
        // The curve is initialized after the base wall.
        curve.initialize();
    }

    @Override
    public boolean contains(double x, double y) {
        // 1e-8 is passed as a squared tolerance, i.e. a distance of 1e-4.
        return containsSq(x, y, 1e-8);
    }

    public boolean contains(double x, double y, double tolerance) {
        // The tolerance is squared before the check, e.g. 0.5 becomes 0.25.
        return containsSq(x, y, Utilities.sqr(tolerance));
    }

    public boolean containsSq(double x, double y, double toleranceSq) {
        return curve.containsSq(x, y, toleranceSq);
    }

    public void startDrawing(double x, double y, double z) {
        curve.startDrawing(x, y, z);
    }

    public void lineTo(double x, double y, double z) {
        curve.lineTo(x, y, z);
    }

    public void arcTo(double xe, double ye, double clockwise, double radius, double xc, double yc) {
        curve.arcTo(xe, ye, clockwise, radius, xc, yc);
    }

    public void addSegment(MarkupSegment segment) {
        curve.addSegment(segment);
    }

    public int getSegmentCount() {
        return curve.getSegmentCount();
    }

    public MarkupSegment getSegment(int i) {
        return curve.getSegment(i);
    }

    public Iterator<MarkupSegment> iterator() {
        return curve.iterator();
    }

    public final double length() {
        return curve.length();
    }

    public double getNearestPoint(double xt, double yt, Point nearestPoint) {
        return curve.getNearestPoint(xt, yt, nearestPoint);
    }

    public double getNearestPoint(double xt, double yt, double zt, Point nearestPoint) {
        return curve.getNearestPoint(xt, yt, zt, nearestPoint);
    }

    public Path3D toPath3D() {
        return curve.toPath3D();
    }

    @MireMexInternalAPI
    @Override
    public BoundingRectangle getBoundingRectangle() {
        BoundingRectangle r = new BoundingRectangle();
        // Null segments are skipped; a wall without segments returns a freshly constructed
        // rectangle.
        curve.segments.stream().filter(s -> s != null).forEach(s -> r.add(s.getBoundingRectangle()));
        return r;
    }

    @Override
    protected String getSvgTypeName() {
        return "MarkupPathWall";
    }

    @Override
    protected void collectSvgAttributes(List<String> attributes, List<String> values) {
        super.collectSvgAttributes(attributes, values);
        // Only changed properties are written, so repeated exports stay small when the shape has
        // not moved.
        boolean writePath = isPropertyChanged(PresentationProperties.PATH);
        if (writePath) {
            PresentationProperties.addAttribute(attributes, values, "d", curve.toSvgPath());
            // Both the 2D path ("d") and the 3D path ("3d-d") are written together whenever the
            // path changes.
            PresentationProperties.addAttribute(attributes, values, "3d-d", curve.toSvgPath3D());
        }
        if (isPropertyChanged(PresentationProperties.LEVEL_Z)) {
            PresentationProperties.addAttribute(attributes, values, "3d-z", getOutsideLevelZ());
        }
    }
}
