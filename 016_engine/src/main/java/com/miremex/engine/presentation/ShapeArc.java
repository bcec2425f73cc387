/*
 * Describes an elliptical arc sector as an animation shape, built on the oval's position, radii,
 * rotation and scale, and adds a start angle, a sweep angle and a Z offset. The setters for these
 * three values mark AREA as changed only when the value really differs, so a later SVG pass can
 * pick up the change. Hit testing and random sampling both work in the shape's local frame,
 * converting through PresentationProperties. SVG output turns the angles into a filled pie path
 * and a stroked arc path.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.Point;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.presentation.PresentationProperties;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.awt.Paint;
import java.util.List;
import java.util.Random;
import java.util.StringJoiner;

/**
 * Arc animation shape
 */
public class ShapeArc extends ShapeOval {

	private static final long serialVersionUID = 5572144571178867357L;

	/** Height in Z direction in case of 3D */
	protected double dz = 0;
	/** Starting angle, in radians */
	protected double angleStart = 0;
	/** Angle, in radians */
	protected double angle = Math.PI / 2;

	public ShapeArc() {
	}

	public ShapeArc(boolean fixed, double rx, double ry, double startAngle, Paint fillColor, Paint lineColor, double width,
					double size, double filled, double lineWidth1, double lineWidth2, LineStyle lineStyle) {
		// Delegates to the full constructor with the default draw mode, with z, zHeight and dz all
		// 0, and with the remaining arguments passed on in order.
		this(DEFAULT_DRAW_MODE, fixed, rx, ry, 0, startAngle, fillColor, lineColor, width, size, 0, 0, filled, lineWidth1, lineWidth2, lineStyle);
	}

	/**
	 * Values are stored as given with no range checks, and lineWidth is narrowed to float; angle
	 * is a signed sweep that the sampling and SVG code add to angleStart.
	 */
	public ShapeArc(ShapeDrawMode mode, boolean fixed, double x, double y, double z, double rotation,
					Paint fillColor, Paint lineColor, double radiusX, double radiusY, double zHeight, double dz,
					double angleStart, double angle, double lineWidth, LineStyle lineStyle) {
		setDrawMode(mode);
		this.fixed = fixed;
		this.x = x;
		this.y = y;
		this.z = z;
		this.rotation = rotation;
		this.fillColor = fillColor;
		this.lineColor = lineColor;
		this.radiusX = radiusX;
		this.radiusY = radiusY;
		this.zHeight = zHeight;
		this.angleStart = angleStart;
		this.angle = angle;
		this.dz = dz;
		this.lineWidth = (float) lineWidth;
		this.lineStyle = lineStyle;
	}

	public void setAngleStart(double radians) {
		// Returning early on an equal value avoids marking AREA changed when nothing moved; the
		// other setters follow the same rule.
		if (radians == angleStart)
			return;
		angleStart = radians;
		markChanged(PresentationProperties.AREA);
	}

	public double getAngleStart() {
		return angleStart;
	}

	public void setAngle(double radians) {
		if (radians == angle)
			return;
		angle = radians;
		markChanged(PresentationProperties.AREA);
	}

	public double getAngle() {
		return angle;
	}

	public void setDz(double dz) {
		if (dz == this.dz)
			return;
		this.dz = dz;
		markChanged(PresentationProperties.AREA);
	}

	public double getDz() {
		return dz;
	}

	@Override
	public Point randomPointInside(Random random) {
		// The angle is drawn uniformly over the sweep, and the square root of a uniform fraction
		// spreads points evenly by area instead of clustering them near the centre.
		double angle = Utilities.uniform(angleStart, angleStart + this.angle, random);
		double r = Math.sqrt(Utilities.uniform(random));
		// The point is built relative to the centre and scaled by each radius, then moved in place
		// into global coordinates using position, rotation and scale.
		Point p = new Point(r * radiusX * Math.cos(angle), r * radiusY * Math.sin(angle), z);
		PresentationProperties.transformToGlobal(p, x, y, rotation, scaleX, scaleY);
		return p;
	}

	@Override
	public boolean contains(double x, double y) {
		// The query point is first mapped into the local unrotated, unscaled frame, so the arc
		// test can use the radii and angles directly.
		double scx = PresentationProperties.localX(x, y, this.x, this.y, rotation, scaleX);
		double scy = PresentationProperties.localY(x, y, this.x, this.y, rotation, scaleY);
		return PresentationProperties.arcContains(scx, scy, radiusX, radiusY, angleStart, angle);
	}

	@Override
	public ShapeArc clone() {
		return (ShapeArc) super.clone();
	}

	@Override
	protected String getTypeName() {
		return "ShapeArc";
	}

	@Override
	public void postSVGShapeSpecificAttributes(List<String> result, List<String> text, boolean forExport) {
		// Java's remainder keeps the sign, so a sweep of -π/2 gives a = -π/2 and a sweep of 5π/2
		// gives about π/2; a decides the SVG arc flags.
		double a = getAngle() % (2 * Math.PI);
		double x0 = getAngleStart();
		double x1 = x0 + getAngle();

		double rx = getRadiusX();
		double ry = getRadiusY();
		double sin = Math.sin(x0);
		double cos = Math.cos(x0);
		// Start and end lie on the ellipse at angles x0 and x1; with angleStart 0, angle π/2 and
		// both radii 10, start is (10, 0) and end is about (0, 10).
		double x0_x = rx * cos;
		double x0_y = ry * sin;
		sin = Math.sin(x1);
		cos = Math.cos(x1);
		double x1_x = rx * cos;
		double x1_y = ry * sin;

		// d2 runs from the centre to the start point, so closing it with Z gives a pie slice for
		// the fill, while d3 starts at the start point and traces only the arc for the stroke.
		String d2 = "M0 0 L ";
		d2 += SharedUtils.svgNumberFormat(x0_x) + " " + SharedUtils.svgNumberFormat(x0_y) + " ";
		String d3 = "M";
		d3 += SharedUtils.svgNumberFormat(x0_x) + " " + SharedUtils.svgNumberFormat(x0_y) + " ";

		// a full circle is drawn as two half arcs
		boolean twoPaths = false;
		// An SVG arc whose end equals its start draws nothing, so a sweep that is a whole multiple
		// of 2π and larger than π, such as 2π, is split into two half arcs through the opposite
		// point (-x0_x, -x0_y).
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
			// For the π/2 example the flags come out as 0 1: large-arc is set only when |a|
			// exceeds π, and sweep only when a is positive.
			String path = "A " + SharedUtils.svgNumberFormat(rx) + " " + SharedUtils.svgNumberFormat(ry) + " " +
					"0 " +             //x-axis-rotation
					(Math.abs(a) > Math.PI ? "1 " : "0 ") +    //large-arc-flag
					(a > 0 ? "1 " : "0 ") +    //sweep-flag
					SharedUtils.svgNumberFormat(x1_x) + " " + SharedUtils.svgNumberFormat(x1_y) + " ";
			d2 += path;
			d3 += path;
		}

		PresentationProperties.addAttribute(result, text, "data-fill", d2 + "Z");
		PresentationProperties.addAttribute(result, text, "data-stroke", d3);
		PresentationProperties.addAttribute(result, text, "3d-dz", getDz());
		PresentationProperties.addAttribute(result, text, "3d-z-height", getZHeight());

		// The 3d-arc value lists radiusX, radiusY and the negated start and sweep angles,
		// separated by commas.
		StringJoiner arcSettings = new StringJoiner(",");
		arcSettings.add(SharedUtils.svgNumberFormat(getRadiusX())).add(SharedUtils.svgNumberFormat(getRadiusY()))
				.add(SharedUtils.svgNumberFormat(-getAngleStart())).add(SharedUtils.svgNumberFormat(-getAngle()));
		PresentationProperties.addAttribute(result, text, "3d-arc", arcSettings);
	}
}
