package com.miremex.engine.markup;

import com.miremex.engine.Point;
import com.miremex.engine.Position;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the ground markups pedestrians can't cross (walls, escalator balustrades, serpentine queue
 * barriers) into straight obstacle segments.
 */
class ObstacleBuilder {

	/** Number of straight pieces a curved outline (circular wall, arc segment) is split into. */
	private static final int CURVE_PIECES = 24;

	List<Obstacle> addWalls(List<AbstractWall> walls) {
		List<Obstacle> result = new ArrayList<>();
		for (AbstractWall wall : walls) {
			if (wall instanceof Wall) {
				Wall w = (Wall) wall;
				for (int i = 0; i < w.getSegmentCount(); i++) {
					addSegment(result, w.getSegment(i), 0);
				}
			} else if (wall instanceof RectangularWall) {
				RectangularWall r = (RectangularWall) wall;
				double w = r.getWidth(), h = r.getHeight();
				addPolygon(result, r.getX(), r.getY(), r.getRotation(), new double[] { 0, w, w, 0 }, new double[] { 0, 0, h, h });
			} else if (wall instanceof CircularWall) {
				CircularWall c = (CircularWall) wall;
				double[] xs = new double[CURVE_PIECES], ys = new double[CURVE_PIECES];
				for (int i = 0; i < CURVE_PIECES; i++) {
					double a = 2 * Math.PI * i / CURVE_PIECES;
					xs[i] = c.getRadiusX() * Math.cos(a);
					ys[i] = c.getRadiusY() * Math.sin(a);
				}
				addPolygon(result, c.getX(), c.getY(), c.getRotation(), xs, ys);
			}
		}
		return result;
	}

	List<Obstacle> addEscalators(List<EscalatorGroup> groups) {
		List<Obstacle> result = new ArrayList<>();
		for (EscalatorGroup group : groups) {
			result.addAll(addEscalatorGroup(group));
		}
		return result;
	}

	/**
	 * The long sides of every balustrade of the group (laid out as EscalatorGroup draws them); the
	 * ends stay open for entering and leaving the escalators.
	 */
	List<Obstacle> addEscalatorGroup(EscalatorGroup group) {
		List<Obstacle> result = new ArrayList<>();
		double length = group.getLength() + group.getLowerLandingLength() + group.getUpperLandingLength();
		double cos = Math.cos(group.getRotation()), sin = Math.sin(group.getRotation());
		int n = group.getEscalators().size();
		List<Double> sides = new ArrayList<>();
		sides.add(-group.getLeftBalustradeWidth());
		sides.add(0.0);
		double y = group.getWidth();
		for (int i = 0; i < n - 1; i++) {
			sides.add(y);
			sides.add(y + group.getInternalBalustradeWidth());
			y += group.getWidth() + group.getInternalBalustradeWidth();
		}
		sides.add(y);
		sides.add(y + group.getRightBalustradeWidth());
		for (double side : sides) {
			result.add(new Obstacle(
				new Point(group.getX() - side * sin, group.getY() + side * cos),
				new Point(group.getX() + length * cos - side * sin, group.getY() + length * sin + side * cos)));
		}
		return result;
	}

	/** The belt barriers on both sides of the serpentine's path, half its width away. */
	List<Obstacle> addSerpentine(QueueSerpentine queue) {
		List<Obstacle> result = new ArrayList<>();
		double half = queue.getWidth() / 2;
		for (int i = 0; i < queue.getSegmentCount(); i++) {
			addSegment(result, queue.getSegment(i), half);
			addSegment(result, queue.getSegment(i), -half);
		}
		return result;
	}

	/** Adds the segment as straight pieces, shifted sideways (left of its direction) by offset. */
	private static void addSegment(List<Obstacle> result, MarkupSegment segment, double offset) {
		int pieces = segment instanceof MarkupSegmentLine ? 1 : CURVE_PIECES;
		double len = segment.length();
		Position pos = new Position();
		Point prev = null;
		for (int i = 0; i <= pieces; i++) {
			segment.getPositionAtOffset(len * i / pieces, pos);
			Point p = new Point(pos.x - offset * Math.sin(pos.getRotation()), pos.y + offset * Math.cos(pos.getRotation()));
			if (prev != null) {
				result.add(new Obstacle(prev, p));
			}
			prev = p;
		}
	}

	/** Adds the closed outline given in local coordinates, rotated about and moved to (x, y). */
	private static void addPolygon(List<Obstacle> result, double x, double y, double rotation, double[] xs, double[] ys) {
		double cos = Math.cos(rotation), sin = Math.sin(rotation);
		Point[] points = new Point[xs.length];
		for (int i = 0; i < xs.length; i++) {
			points[i] = new Point(x + xs[i] * cos - ys[i] * sin, y + xs[i] * sin + ys[i] * cos);
		}
		for (int i = 0; i < points.length; i++) {
			result.add(new Obstacle(points[i], points[(i + 1) % points.length]));
		}
	}
}
