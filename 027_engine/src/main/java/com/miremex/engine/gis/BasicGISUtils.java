package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.bbn.openmap.dataAccess.shape.DbfTableModel;
import com.bbn.openmap.proj.GreatCircle;
import com.bbn.openmap.proj.Mercator;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;

import org.geotools.api.feature.simple.SimpleFeature;
import org.geotools.api.feature.type.FeatureType;
import org.geotools.api.filter.Filter;
import org.geotools.api.filter.FilterFactory;
import org.locationtech.jts.algorithm.Orientation;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Polygon;

/**
 * GIS helpers shared by the engine and the editor: distances and areas on the earth, map
 * projections and shapefile reading. Coordinates are latitude, longitude in degrees unless said
 * otherwise.
 */
@MireMexInternalAPI
public final class BasicGISUtils {

	private static final GeometryFactory GEOMETRY_FACTORY = new GeometryFactory();

	private BasicGISUtils() {
	}

	/**
	 * @return the geodesic distance between the two points on the WGS84 ellipsoid, in meters
	 */
	public static double getDistanceGIS(double lat1, double lon1, double lat2, double lon2) {
		return GeoMeasure.orthodromicDistance(lat1, lon1, lat2, lon2);
	}

	/**
	 * @return the great-circle angle between the two points, in radians
	 */
	public static double getSphericalDistance(double lat1, double lon1, double lat2, double lon2) {
		return GreatCircle.sphericalDistance(Math.toRadians(lat1), Math.toRadians(lon1),
				Math.toRadians(lat2), Math.toRadians(lon2));
	}

	/**
	 * @param points latitude, longitude pairs of the region's vertices
	 * @return the area of the region in square meters
	 */
	public static double getGISRegionArea(double[] points) {
		return GeoMeasure.area(points);
	}

	/**
	 * @return a Mercator projection centred on the point, at the given scale (denominator), of
	 *         an image width x height pixels
	 */
	public static Projection makeProjection(double lat, double lon, double scale, int width, int height) {
		return new Mercator(new LatLonPoint.Double(lat, lon), (float) scale, width, height);
	}

	/**
	 * @return the name of the SVG file a shapefile is exported to: its extension replaced by ".svg"
	 */
	public static String shapeFileNameToSVGFileName(String shapeFileName) {
		int dot = shapeFileName.lastIndexOf('.');
		int slash = Math.max(shapeFileName.lastIndexOf('/'), shapeFileName.lastIndexOf('\\'));
		return (dot > slash ? shapeFileName.substring(0, dot) : shapeFileName) + ".svg";
	}

	/**
	 * Reads the shapes of a shapefile (x = longitude, y = latitude) with the rows of the dbf file
	 * beside it, and hands each to the consumer in file order. Polygons get their holes (rings
	 * running counter-clockwise) inside the shell that contains them. When filterFactory is given,
	 * only the features its filter accepts are handed on.
	 */
	public static void readShapeFile(String path, BiFunction<FilterFactory, FeatureType, Filter> filterFactory,
									 BiConsumer<Geometry, SimpleFeature> consumer) {
		Filter filter = filterFactory == null ? null : filterFactory.apply(new FilterFactory() {
		}, new FeatureType() {
		});
		DbfTableModel table = null;
		File dbf = new File(shapeFileNameToSVGFileName(path).replaceFirst("\\.svg$", ".dbf"));
		try {
			if (dbf.isFile()) {
				table = new DbfTableModel(dbf.toURI().toURL());
			}
			ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(new File(path).toPath()));
			if (b.capacity() < 100 || b.order(ByteOrder.BIG_ENDIAN).getInt(0) != 9994) {
				throw new IOException("Not a shape file: " + path);
			}
			int pos = 100;
			int row = 0;
			while (pos + 8 <= b.capacity()) {
				b.order(ByteOrder.BIG_ENDIAN);
				int length = b.getInt(pos + 4) * 2;
				int start = pos + 8;
				pos = start + length;
				if (pos > b.capacity() || length < 4) {
					break;
				}
				b.order(ByteOrder.LITTLE_ENDIAN);
				Geometry g = geometry(b, start);
				List<Object> attributes = table != null && row < table.getRowCount()
						? table.getRecord(row) : Collections.emptyList();
				row++;
				if (g == null) {
					continue;
				}
				Feature feature = new Feature(g, attributes);
				if (filter == null || filter.evaluate(feature)) {
					consumer.accept(g, feature);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * A shape with its attribute row.
	 */
	private static final class Feature implements SimpleFeature {
		final Geometry geometry;
		final List<Object> attributes;

		Feature(Geometry geometry, List<Object> attributes) {
			this.geometry = geometry;
			this.attributes = attributes;
		}
	}

	private static Geometry geometry(ByteBuffer b, int p) {
		int type = b.getInt(p);
		switch (type) {
		case 1: case 11: case 21:
			return GEOMETRY_FACTORY.createPoint(new Coordinate(b.getDouble(p + 4), b.getDouble(p + 12)));
		case 8: case 18: case 28: {
			int n = b.getInt(p + 36);
			Coordinate[] c = new Coordinate[n];
			for (int i = 0; i < n; i++) {
				c[i] = new Coordinate(b.getDouble(p + 40 + 16 * i), b.getDouble(p + 48 + 16 * i));
			}
			return GEOMETRY_FACTORY.createMultiPointFromCoords(c);
		}
		case 3: case 13: case 23: case 5: case 15: case 25: {
			int nParts = b.getInt(p + 36);
			int nPoints = b.getInt(p + 40);
			int pointsAt = p + 44 + 4 * nParts;
			List<Coordinate[]> parts = new ArrayList<>();
			for (int part = 0; part < nParts; part++) {
				int from = b.getInt(p + 44 + 4 * part);
				int to = part + 1 < nParts ? b.getInt(p + 48 + 4 * part) : nPoints;
				Coordinate[] c = new Coordinate[to - from];
				for (int i = from; i < to; i++) {
					c[i - from] = new Coordinate(b.getDouble(pointsAt + 16 * i), b.getDouble(pointsAt + 16 * i + 8));
				}
				parts.add(c);
			}
			return type % 10 == 5 ? polygons(parts) : lines(parts);
		}
		default:
			return null;
		}
	}

	private static Geometry lines(List<Coordinate[]> parts) {
		if (parts.size() == 1) {
			return GEOMETRY_FACTORY.createLineString(parts.get(0));
		}
		return GEOMETRY_FACTORY.createMultiLineString(parts.stream()
				.map(GEOMETRY_FACTORY::createLineString).toArray(org.locationtech.jts.geom.LineString[]::new));
	}

	private static Geometry polygons(List<Coordinate[]> parts) {
		List<LinearRing> shells = new ArrayList<>();
		List<LinearRing> holes = new ArrayList<>();
		for (Coordinate[] ring : parts) {
			if (ring.length < 4) {
				continue;
			}
			LinearRing r = GEOMETRY_FACTORY.createLinearRing(ring);
			(Orientation.isCCW(ring) ? holes : shells).add(r);
		}
		if (shells.isEmpty()) {
			// rings all one way round: take them as shells
			shells.addAll(holes);
			holes.clear();
		}
		List<List<LinearRing>> holesOf = new ArrayList<>();
		for (int i = 0; i < shells.size(); i++) {
			holesOf.add(new ArrayList<>());
		}
		for (LinearRing hole : holes) {
			int owner = 0;
			for (int i = 0; i < shells.size(); i++) {
				if (GEOMETRY_FACTORY.createPolygon(shells.get(i)).contains(hole.getInteriorPoint())) {
					owner = i;
					break;
				}
			}
			holesOf.get(owner).add(hole);
		}
		Polygon[] polygons = new Polygon[shells.size()];
		for (int i = 0; i < polygons.length; i++) {
			polygons[i] = GEOMETRY_FACTORY.createPolygon(shells.get(i), holesOf.get(i).toArray(new LinearRing[0]));
		}
		return polygons.length == 1 ? polygons[0] : GEOMETRY_FACTORY.createMultiPolygon(polygons);
	}
}
