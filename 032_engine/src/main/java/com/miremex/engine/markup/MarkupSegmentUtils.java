package com.miremex.engine.markup;

import com.miremex.engine.Point;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.util.List;

/**
 * Outlines of conveyor markup made of segments: offset, cut and reversed curves (the work of
 * {@link MarkupGeometry}) and their SVG path strings for the browser.
 */
final class MarkupSegmentUtils {

	private MarkupSegmentUtils() {
	}

	static List<MarkupSegment> offsetCurve(List<MarkupSegment> segments, double offset) {
		return MarkupGeometry.offsetPath(segments, offset);
	}

	static List<MarkupSegment> subCurve(List<MarkupSegment> segments, double from, double to) {
		return MarkupGeometry.subPath(segments, from, to);
	}

	static List<MarkupSegment> reverse(List<MarkupSegment> segments) {
		return MarkupGeometry.reversePath(segments);
	}

	static MarkupSegmentLine line(Point from, Point to) {
		return MarkupGeometry.lineBetween(from, to);
	}

	static void append(List<MarkupSegment> segments, MarkupSegment segment) {
		segments.add(segment);
	}

	/** The length along the curve of a point at the given offset, kept within the curve. */
	static double toArcLength(CircularCurve curve, double offset) {
		return Math.max(0, Math.min(offset, curve.length()));
	}

	/** The offset along the segments of their point nearest to the given one. */
	static double offsetOfNearestPoint(List<MarkupSegment> segments, Point point) {
		double best = Double.POSITIVE_INFINITY, result = 0, start = 0;
		Point nearest = new Point();
		for (MarkupSegment segment : segments) {
			double distance = segment.getNearestPoint(point.x, point.y, nearest);
			if (distance < best) {
				best = distance;
				result = start + segment.getOffsetOfPoint(nearest.x, nearest.y);
			}
			start += segment.length();
		}
		return result;
	}

	/** The segments as an SVG path ("M x y L x y C ..."). */
	static String toSvgPath(Iterable<MarkupSegment> segments) {
		Path2D path = new Path2D.Double();
		boolean first = true;
		for (MarkupSegment segment : segments) {
			if (first) {
				path.moveTo(segment.getStartX(), segment.getStartY());
				first = false;
			}
			segment.addTo(path);
		}
		StringBuilder sb = new StringBuilder();
		double[] c = new double[6];
		for (PathIterator it = path.getPathIterator(null); !it.isDone(); it.next()) {
			int type = it.currentSegment(c);
			int n = type == PathIterator.SEG_CUBICTO ? 3 : type == PathIterator.SEG_QUADTO ? 2 : type == PathIterator.SEG_CLOSE ? 0 : 1;
			sb.append(sb.length() == 0 ? "" : " ").append("MLQCZ".charAt(type));
			for (int i = 0; i < 2 * n; i++) {
				sb.append(' ').append(SharedUtils.svgNumberFormat(c[i]));
			}
		}
		return sb.toString();
	}

	/** The points where the segments start and the last one ends, as "x,y,z" separated by spaces. */
	static String to3dPath(Iterable<MarkupSegment> segments) {
		StringBuilder sb = new StringBuilder();
		MarkupSegment last = null;
		for (MarkupSegment segment : segments) {
			appendPoint(sb, segment.getStartX(), segment.getStartY(), segment.getStartZ());
			last = segment;
		}
		if (last != null) {
			appendPoint(sb, last.getEndX(), last.getEndY(), last.getEndZ());
		}
		return sb.toString();
	}

	private static void appendPoint(StringBuilder sb, double x, double y, double z) {
		sb.append(sb.length() == 0 ? "" : " ").append(SharedUtils.svgNumberFormat(x)).append(',')
				.append(SharedUtils.svgNumberFormat(y)).append(',').append(SharedUtils.svgNumberFormat(z));
	}
}
