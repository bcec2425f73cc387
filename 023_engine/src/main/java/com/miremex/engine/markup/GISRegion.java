package com.miremex.engine.markup;

import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.AreaUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.ShapeGISMap;
import com.bbn.openmap.geo.Geo;
import com.bbn.openmap.geo.GeoArray;
import com.bbn.openmap.geo.OMGeo;
import com.bbn.openmap.omGraphics.OMGraphic;

import java.awt.Paint;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Random;

/**
 * A GIS region: a polygon whose vertices are given in latitude/longitude degrees.
 */
public class GISRegion extends GISNode {

	/**
	 * Vertices are transient and stored by writeObject as a lat/lon degree array, so this UID
	 * guards the stream layout shared with readObject.
	 */
	private static final long serialVersionUID = -6480633512264496299L;

	// List of polygon vertices, saved in lat/lon degrees
	private transient GeoArray vertices;
	
	// Area of the polygon, in square meters
	private final double polygonArea;

	// Bounding box
	private double minLatitude = 90.0;
	/**
	 * The bounds start inverted (min at the upper limit, max at the lower) so that the first
	 * vertex in doInitialize sets every bound.
	 */
	private double minLongitude = 180.0;
	private double maxLatitude = -90.0;
	private double maxLongitude = -180.0;

	/**
	 * Random positions shared by all callers. A larger request replaces the whole array, and
	 * entries are cloned on the way out, never handed over.
	 */
	private Position[] cachedPositions = null;
	/**
	 * Upper cap on cached positions. A non-positive or larger count is raised or lowered to
	 * exactly this size.
	 */
	private final static int MAX_CACHED_POSITIONS = 1000;

	/**
	 * Creates a new GIS region.
	 *
	 * @param points the vertices of the area, in lat/lon, as array [lat0,lon0,lat1,lon1,...]
	 */
	public GISRegion(ShapeGISMap owner, double[] points) {
		super(owner, true);

		// Vertices and area both come from the same interleaved array [lat0, lon0, lat1, lon1,
		// ...].
		vertices = GeoArray.Double.createFromLatLonDegrees(points);
		polygonArea = SharedUtils.getGISRegionArea(points);

		initialize();
	}

	public GISRegion(ShapeGISMap owner, boolean drawingVisible, double[] latitudes, double[] longitudes, Paint fillPaint,
			Paint linePaint, double lineWidth, LineStyle lineStyle, String name, double area) {
		super(owner, drawingVisible, fillPaint, linePaint, lineWidth, lineStyle, name);
		polygonArea = area;

		// Both arrays must be non-null and non-empty with equal lengths, since vertex i pairs
		// latitudes[i] with longitudes[i]. The 3-vertex minimum is checked later in doInitialize.
		if (longitudes == null || latitudes == null || longitudes.length == 0 || longitudes.length != latitudes.length) {
			throw EngineUtils.presentableError(owner.getPresentable(), UiMessages.INVALID_PARAMETER_VALUE,
					new Object[]{"lat/lon", UiMessages.COORDINATE_ARRAYS_REQUIREMENT});
		}

		Geo[] geoPoints = new Geo[longitudes.length];
		for (int i = 0; i < geoPoints.length; i++) {
			geoPoints[i] = new Geo(latitudes[i], longitudes[i]);
		}
		vertices = new GeoArray.Double(geoPoints);

		initialize();
	}

	public GISRegion(ShapeGISMap owner, boolean drawingVisible, double[] points, Paint fillPaint, Paint linePaint, double lineWidth, LineStyle lineStyle, String name,
			double area) {
		super(owner, drawingVisible, fillPaint, linePaint, lineWidth, lineStyle, name);
		this.polygonArea = area;

		if (points == null || points.length == 0) {
			throw EngineUtils.presentableError(owner.getPresentable(), UiMessages.INVALID_PARAMETER_VALUE,
					new Object[]{"lat/lon", UiMessages.COORDINATE_ARRAYS_REQUIREMENT});
		}

		this.vertices = GeoArray.Double.createFromLatLonDegrees(points);
		initialize();
	}

	@Override
	public void doInitialize() {
		super.doInitialize();
		// Every constructor reaches this through initialize(), so a polygon with fewer than 3
		// vertices never gets a bounding box.
		if (vertices.getSize() < 3) {
			throw error("Error: node polygon should have at least 3 vertices");
		}

		// One Geo is reused as the output buffer for all vertices instead of allocating one per
		// vertex.
		Geo p = new Geo();
		for (int i = 0; i < vertices.getSize(); i++) {
			p = vertices.get(i, p);
			minLatitude = Math.min(minLatitude, p.getLatitude());
			maxLatitude = Math.max(maxLatitude, p.getLatitude());
			minLongitude = Math.min(minLongitude, p.getLongitude());
			maxLongitude = Math.max(maxLongitude, p.getLongitude());
		}
	}

	@Override
	public boolean contains(double x, double y) {
		// x is latitude and y is longitude, matching Geo(lat, lon).
		return com.bbn.openmap.geo.Intersection.isPointInPolygon(new Geo(x, y), vertices);
	}

	public double getNearestPoint(double x, double y, Point out) {
		requireInitialized();
		if (out == null) {
			out = new Point();
		}
		// A point inside the polygon is its own nearest point, at distance 0.
		if (contains(x, y)) {
			out.setLocation(x, y);
			return 0;
		}
		int numOfVertices = vertices.getSize();
		if (numOfVertices < 2) {
			return -1;
		}
		double minDistSq = Double.POSITIVE_INFINITY;
		for (int i = 0; i < numOfVertices; i++) {
			Geo currentVertex = vertices.get(i);
			// The index wraps from the last vertex back to 0, so the closing edge is also tested.
			Geo nextVertex = vertices.get(i + 1 == numOfVertices ? 0 : i + 1);
			Point closest = EngineUtils.clampToSegment(out, currentVertex.getLatitude(), currentVertex.getLongitude(), nextVertex.getLatitude(),
					nextVertex.getLongitude(), x, y);
			double distSq = EngineUtils.greatCircleDistance(x, y, closest.x, closest.y);
			if (minDistSq > distSq) {
				out.setLocation(closest);
				minDistSq = distSq;
			}
		}
		return EngineUtils.radiansToMeters(minDistSq);
	}

	/**
	 * @param out the output point
	 * @param p   the source point
	 * @return the squared result of {@link #getNearestPoint(double, double, Point)}
	 */
	@Override
	public double getNearestPoint(Point p, Point out) {
		double ans = getNearestPoint(p.x, p.y, out);
		return ans * ans;
	}

	@MireMexInternalAPI
	@Override
	public OMGraphic createOMGraphicObject() {
		OMGeo.Polygon polygon = new OMGeo.Polygon(vertices);
		polygon.setFillPaint(fillPaint);
		applyStyle(polygon);
		return polygon;
	}

	/**
	 * Generates or fetches cached random points inside the region. <br>
	 * Note: the returned array must not be modified!
	 * 
	 * @param count number of points. If count > max, then default to max.
	 * @return the array of points
	 */
	private Position[] getRandomPositions(int count) {
		// For example, a count of 0 or 5000 both yield 1000 positions.
		if (count <= 0 || count > MAX_CACHED_POSITIONS) {
			count = MAX_CACHED_POSITIONS;
		}
		Position[] cache = cachedPositions;
		// A cache at least as large as requested is reused as is, e.g. 1000 cached positions serve
		// a request for 10. A smaller cache is regenerated in full.
		if (cache != null && cache.length >= count) {
			return cache;
		}
		cache = new Position[count];
		for (int i = 0; i < cache.length; i++) {
			Position p = new Position();
			randomPointInside(p);
			// The heading is uniform in [0, 2π) from the space's generator. Vertical rotation is
			// left as NaN.
			p.rotation = getSpace().uniform(2 * Math.PI);
			p.verticalRotation = Double.NaN;
			cache[i] = p;
		}
		this.cachedPositions = cache;
		return cache;
	}

	/**
	 * This returns cached random positions inside. The number of generated random
	 * points inside is min(1000, totalToDistribute) i.e due to caching if
	 * totalToDistribute (arg2) > 1000, only positions 0 to 999 are used.
	 */
	Position getCyclicPosition(int index, int totalToDistribute, Position output) {
		// The index is wrapped into the distribution range, then into the cache. For example,
		// index 7 of 5 gives 2; index 1500 of 2000 gives cache slot 500, because the cache holds
		// only 1000.
		if (index >= totalToDistribute) {
			index = index % totalToDistribute;
		}
		Position[] cache = getRandomPositions(totalToDistribute);
		// The entry is cloned into output so callers cannot alter the shared cached positions.
		return cache[index % cache.length].clone(output);
	}

	@Override
	public Position getPosition(int index, int totalToDistribute, Position pos) {
		return getCyclicPosition(index, totalToDistribute, pos);
	}

	/**
	 * Returns the area of the GIS region, in square meters.
	 *
	 * @return the area in square meters
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.SQ_METER)
	public double area() {
		return polygonArea;
	}

	/**
	 * Returns the area of the GIS region in the given units.
	 *
	 * @param areaUnits the area units
	 * @return the area in area units
	 */
	public double area(AreaUnits areaUnits) {
		return AreaUnits.SQ_METER.convertTo(polygonArea, areaUnits);
	}

	@Override
	public Point randomPointInside(Random rnd, Point out) {
		requireInitialized();
		Geo guess = new Geo();
		do {
			// Rejection sampling within the bounding box. The loop repeats until a sample falls
			// inside, so thin or diagonal polygons take more tries.
			guess.initialize(Utilities.uniform(minLatitude, maxLatitude, rnd), Utilities.uniform(minLongitude, maxLongitude, rnd));
		} while (!com.bbn.openmap.geo.Intersection.isPointInPolygon(guess, vertices));
		if (out == null) {
			out = new Point();
		}
		return out.setLatLon(guess.getLatitude(), guess.getLongitude());
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// Written after the default fields; readObject must read in this same order.
		out.writeObject(vertices.toLLDegrees());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		vertices = GeoArray.Double.createFromLatLonDegrees((double[]) in.readObject());
	}
	
	public double[] getPoints() {
		return vertices.toLLDegrees();
	}

}
