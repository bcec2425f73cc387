/*
 * Wraps a GISCurve of GIS segments as a route that can connect a source and a target GISNode,
 * optionally in both directions. Geometry queries such as length, nearest point, containment and
 * offset positions are passed to the inner curve. Segments, endpoints and direction can be changed
 * only before initialize(), and each constructor calls initialize() last, after its segments and
 * endpoints are set. Initializing the route also initializes the curve, so later curve queries run
 * against the finished segment list.
 */
package com.miremex.engine.markup;

import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Utilities;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.ShapeGISMap;
import com.bbn.openmap.geo.Geo;
import com.bbn.openmap.geo.OMGeo;
import com.bbn.openmap.omGraphics.OMGraphic;

import java.awt.Paint;
import java.util.Random;

/**
 * A route on a GIS map whose base curve consists of GISMarkupSegments.
 */
public class GISRoute extends GISMarkupElement implements IPath<GISNode> {

	private static final long serialVersionUID = -764981448255870039L;

	private GISNode source;
	private GISNode target;

	private boolean bidirectional = true;

	/**
	 * The anonymous curve routes its state checks and error creation to the enclosing route, so
	 * the curve's checks follow the route's initialized state and its errors are raised through
	 * the route.
	 */
	private final GISCurve curve = new GISCurve() {

		private static final long serialVersionUID = 5783980319575335873L;

		@Override
		void checkInitialized() {
			GISRoute.this.requireInitialized();
		}

		@Override
		void checkNotInitialized() {
			GISRoute.this.requireNotInitialized();
		}

		@Override
		RuntimeException error(String message) {
			return GISRoute.this.error(message);
		}

		@Override
		RuntimeException error(String format, Object... args) {
			return GISRoute.this.error(String.format(format, args));
		}
	};

	public GISRoute(ShapeGISMap owner, Curve curve) {
		this(owner, curve, null, null, true);
	}

	/**
	 * Each segment of the given curve is copied as a straight GISMarkupSegmentLine between its
	 * start and end points, so only the segment endpoints carry over.
	 */
	public GISRoute(ShapeGISMap owner, Curve curve, GISPoint source, GISPoint target, boolean bidirectional) {
		super(owner, true);

		for (int segIndex = 0; segIndex < curve.getSegmentCount(); segIndex++) {
			AbstractMarkupSegment seg = curve.getSegment(segIndex);
			Point start = seg.getStart(null);
			Point end = seg.getEnd(null);
			this.curve.addSegment(new GISMarkupSegmentLine(start.x, start.y, end.x, end.y));
		}
		this.bidirectional = bidirectional;
		// The source and target are set before initialize() because both setters call
		// requireNotInitialized().
		setSource(source);
		setTarget(target);

		initialize();
	}

	public GISRoute(ShapeGISMap owner, GISMarkupSegment... segments) {
		super(owner, true);

		// The segments are added in the given order, and that order defines the direction of the
		// route from its start point to its end point.
		for (GISMarkupSegment seg : segments) {
			this.curve.addSegment(seg);
		}
		initialize();

	}

	public GISRoute(ShapeGISMap stage, boolean visible, Paint linePaint, double strokeSize, LineStyle lineStyle, boolean bidirectional, GISNode source,
			GISNode target, GISMarkupSegment... segments) {

		super(stage, visible, linePaint, strokeSize, lineStyle);
		this.bidirectional = bidirectional;

		for (GISMarkupSegment seg : segments) {
			this.curve.addSegment(seg);
		}
		setSource(source);
		setTarget(target);

		initialize();
	}

	public double getNearestPoint(double x, double y, Point out) {
		return curve.getNearestPoint(new Point(x, y), out);
	}

	/**
	 * @param p   the source point (lat, lon)
	 * @param out the output point
	 * @return the distance
	 */
	@Override
	public double getNearestPoint(Point p, Point out) {
		// The result comes straight from the curve's nearest-point search and is not squared here.
		return getNearestPoint(p.x, p.y, out);
	}

	/**
	 * Uses a squared tolerance of 1e-8.
	 */
	@Override
	public boolean contains(double lat, double lon) {
		return containsSq(lat, lon, 1e-8);
	}

	public boolean containsSq(double lat, double lon, double maxDistSq) {
		return curve.containsSq(lat, lon, maxDistSq);
	}

	/**
	 * @param lat         the latitude
	 * @param lon         the longitude
	 * @param dist        the maximum distance
	 * @return true if the point lies within the given distance of the curve
	 */
	public boolean contains(double lat, double lon, double dist) {
		// The distance is squared before the check; for example, dist 0.001 gives a squared
		// tolerance of 1e-6.
		return containsSq(lat, lon, Utilities.sqr(dist));
	}

	@Override
	public boolean isBidirectional() {
		return bidirectional;
	}

	@Override
	public void setSource(GISNode node) {
		requireNotInitialized();
		// Setting the current node again does nothing; otherwise this route is removed from the
		// old node's connections and added to the new node's.
		if (source == node)
			return;
		if (source != null) {
			source.removeConnection(this);
		}
		source = node;
		if (source != null) {
			// The check runs after the field is assigned, so a node equal to the target is already
			// stored when the error is thrown.
			if (source == target)
				throw error("Error: source is the same as target for %s");
			source.addConnection(this);
		}
	}

	@Override
	public GISNode getSource() {
		return source;
	}

	@Override
	public void setTarget(GISNode node) {
		requireNotInitialized();
		if (target == node)
			return;
		if (target != null) {
			target.removeConnection(this);
		}
		target = node;
		if (target != null) {
			if (target == source)
				throw error("Error: source is the same as target for %s");
			target.addConnection(this);
		}
	}

	@Override
	public GISNode getTarget() {
		return target;
	}

	@Override
	public void setBidirectional(boolean b) {
		requireNotInitialized();
		this.bidirectional = b;
	}

	@Override
	public Point getStartPoint() {
		return getStartPoint(null);
	}

	@Override
	public Point getStartPoint(Point out) {
		return curve.getStartPoint(out);
	}

	@Override
	public Point getEndPoint() {
		return getEndPoint(null);
	}

	@Override
	public Point getEndPoint(Point out) {
		return curve.getEndPoint(out);
	}

	@Override
	public int getSegmentCount() {
		return curve.getSegmentCount();
	}

	@Override
	public GISNode getOtherNode(GISNode node) {
		// Any node that is not the source gives the source back, including a node that is neither
		// endpoint.
		return source == node ? target : source;
	}

	/**
	 * @return the length in meters
	 */
	@Override
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
	final public double length() {
		return curve.length();
	}
	
	@Override
	final public double length(LengthUnits units) {
		requireInitialized();
		// length() is in meters, and the owner converts that value into the requested units.
		return owner.toLengthUnits(length(), units);
	}

	@Override
	public GISMarkupSegment getSegment(int index) {
		return curve.getSegment(index);
	}

	@Override
	public Position getPositionAtOffset(double offset, Position out) {
		return curve.getPositionAtOffset(offset, out);
	}

	@Override
	public Position getPositionAtOffset(double offset, LengthUnits units, Position out) {
		requireInitialized();
		// The offset is converted from the given units back into the curve's own length before the
		// lookup.
		return getPositionAtOffset(owner.fromLengthUnits(offset, units), out);
	}

	@Override
	public Position getStartPosition(Position out) {
		return curve.startPosition(out);
	}

	@Override
	public Position getEndPosition(Position out) {
		return curve.endPosition(out);
	}

	@MireMexInternalAPI
	@Override
	public OMGraphic createOMGraphicObject() {
		// The polyline takes each segment's start point and then the last segment's end point,
		// giving nSeg + 1 vertices. A gap between consecutive segments is therefore not drawn.
		int nSeg = curve.segments.size();
		Geo[] points = new Geo[nSeg + 1];
		for (int i = 0; i < nSeg; i++) {
			Point p = curve.getSegment(i).getStart(null);
			points[i] = new Geo(p.x, p.y);
		}
		Point end = getSegment(nSeg - 1).getEnd(null);
		points[nSeg] = new Geo(end.x, end.y);

		OMGeo.Polyline polyline = new OMGeo.Polyline(points);
		applyStyle(polyline);
		return polyline;
	}

	/**
	 * Returns positions for the given rank/size pair along the route.
	 * <ul>
	 * <li>If (rank >= 0 && rank < size) and size > 1, the positions are
	 * distributed uniformly along the route, starting from its end</li>
	 * <li>Otherwise, the end position of the route is returned.</li>
	 * </ul>
	 */
	@Override
	public Position getPosition(int rank, int size, Position out) {
		// Rank 0 maps to the end of the route and rank size-1 maps to its start. For example, with
		// length 100 and size 5, rank 1 gives a fraction of 25 and an offset of 75. Any rank
		// outside the range, or a size of 1 or less, gives fraction 0, which is the end position.
		double fraction = (rank >= 0 && size > 1 && rank < size) ? rank * length() / (size - 1) : 0;
		return getPositionAtOffset(length() - fraction, out);
	}

	@Override
	public Position getPosition(double dist, double length, Position out) {
		// dist is clamped to [0, length] and scaled by routeLength / length. For example, dist 30
		// with length 60 on a 200 m route gives offset 100. When length is zero or negative,
		// offset 0 is used.
		double rank = (length > 0 ? (dist >= 0 ? dist <= length ? dist : length : 0) * length() / length : 0);
		return getPositionAtOffset(rank, out);
	}

	@Override
	final public Point randomPointInside(Random rnd, Point out) {
		double len = length();
		// The point is spread uniformly along the length of the route, not by segment count, so
		// longer segments receive proportionally more points.
		len = Utilities.uniform(0, len, rnd);
		if (out == null) {
			out = new Point();
		}
		curve.pointAtOffset(len, out);
		return out;
	}

	@Override
	void doInitialize() {
		super.doInitialize();
		curve.initialize();
	}

	/**
	 * Adds a new segment to the end of the curve.
	 */
	public void addSegment(GISMarkupSegment segment) {
		this.curve.addSegment(segment);
	}
}
