/*
 * Turns a serpentine queue markup into an engine Path lifted to the ground's height. It also
 * produces model-unit start and end points and two gate lines across the path at those ends.
 * buildPath runs once from the constructor, after width is read, because the gates need the width.
 * The width stays in animation units, and getWidth converts it on request.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.markup.MarkupSegmentLine;
import com.miremex.engine.markup.Path;
import com.miremex.engine.markup.QueueSerpentine;
import com.miremex.engine.markup.ServiceWLine;

import java.io.Serializable;

final class PedSerpentinePath implements Serializable {
	private static final long serialVersionUID = 1L;
	@MireMexCustomSerialization
	private final transient QueueSerpentine serpentine;
	@MireMexCustomSerialization
	private final transient PedGround_xjal ground;
	private Path path;
	private PedPoint2D startPoint;
	private PedPoint2D endPoint;
	private double width;
	private PedFlowLocation startGate;
	private PedFlowLocation endGate;

	PedSerpentinePath(PedGround_xjal ground, QueueSerpentine serpentine) {
		this.ground = ground;
		this.serpentine = serpentine;
		this.width = serpentine.getWidth();
		buildPath();
	}

	final PedGround_xjal getGround() {
		return this.ground;
	}

	private QueueSerpentine getSerpentine() {
		return this.serpentine;
	}

	final Path getPath() {
		return this.path;
	}

	final PedPoint2D getStartPoint() {
		return this.startPoint;
	}

	final PedPoint2D getEndPoint() {
		return this.endPoint;
	}

	final double getWidth(LengthUnits units) {
		final double widthMeters = ground.toModelLength(this.width);
		// Converts to model length, treats that as meters, then converts to the requested unit.
		return LengthUnits.METER.convertTo(widthMeters, units);
	}

	final PedFlowLocation getStartGate() {
		return this.startGate;
	}

	final PedFlowLocation getEndGate() {
		return this.endGate;
	}

	private void buildPath() {
		this.path = new Path();
		// Requires the serpentine's owner to be a ServiceWLine and every segment to be a
		// MarkupSegmentLine; any other type fails on the casts.
		this.path.setOwner(((ServiceWLine) this.serpentine.getOwner()).getSpace());
		final double z = this.ground.ground.getZ();
		for (int i = 0; i < this.serpentine.getSegmentCount(); i++) {
			MarkupSegmentLine s0 = (MarkupSegmentLine) this.serpentine.getSegment(i);
			// Each copy keeps x and y but adds the ground's z to both ends, and it is initialized
			// before being added.
			MarkupSegmentLine s1 = new MarkupSegmentLine(
				s0.getStartX(),
				s0.getStartY(),
				s0.getStartZ() + z,
				s0.getEndX(),
				s0.getEndY(),
				s0.getEndZ() + z
			);
			s1.initialize();
			this.path.addSegment(s1);
		}
		// Must run after all segments are added and before the start and end positions are read.
		this.path.initialize();

		Position start = this.path.getStartPosition();
		this.startPoint = new PedPoint2D(this.ground.toModelLength(start.getX()), this.ground.toModelLength(start.getY()));
		Position end = this.path.getEndPosition();
		this.endPoint = new PedPoint2D(this.ground.toModelLength(end.getX()), this.ground.toModelLength(end.getY()));

		// vertices of the start gate: a segment across the path, rotated and moved to the start position
		Point a = new Point(0.0, -this.width / 2.0, start.getZ());
		Point b = new Point(0.0, this.width / 2.0, start.getZ());
		// The gate starts as a segment of the path's width lying on the y axis. Rotation by the
		// heading, then translation, makes it straddle the path. For rotation 0, width 2 and a
		// start at (10, 5), the gate runs from (10, 4) to (10, 6) before conversion to model
		// units.
		rotate(a, start.rotation);
		rotate(b, start.rotation);
		translate(a, start);
		translate(b, start);
		this.startGate = new PedFlowLocation(
			this.ground,
			new PedLine(
				this.ground.toModelLength(a.x),
				this.ground.toModelLength(a.y),
				this.ground.toModelLength(b.x),
				this.ground.toModelLength(b.y))
		);

		// vertices of the end gate, built the same way at the end position
		a = new Point(0.0, -this.width / 2.0, end.getZ());
		b = new Point(0.0, this.width / 2.0, end.getZ());
		rotate(a, end.rotation);
		rotate(b, end.rotation);
		translate(a, end);
		translate(b, end);
		this.endGate = new PedFlowLocation(
			this.ground,
			new PedLine(
				this.ground.toModelLength(a.x),
				this.ground.toModelLength(a.y),
				this.ground.toModelLength(b.x),
				this.ground.toModelLength(b.y))
		);
	}

	private static void rotate(Point p, double rotation) {
		double sin = Math.sin(rotation);
		double cos = Math.cos(rotation);
		// Counterclockwise rotation about the origin by the angle in radians; z is left as it is.
		double x = p.x * cos - p.y * sin;
		double y = p.x * sin + p.y * cos;
		p.x = x;
		p.y = y;
	}

	private static void translate(Point p, Point position) {
		// Only x and y move; z keeps its own value.
		p.x += position.x;
		p.y += position.y;
	}

}
