package com.miremex.engine.gis;

import com.miremex.engine.UtilitiesError;

import java.util.Arrays;

import org.geotools.api.referencing.FactoryException;
import org.geotools.api.referencing.crs.CoordinateReferenceSystem;
import org.geotools.api.referencing.operation.MathTransform;
import org.geotools.geometry.jts.JTS;
import org.geotools.geometry.jts.JTSFactoryFinder;
import org.geotools.referencing.CRS;
import org.geotools.referencing.GeodeticCalculator;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Polygon;

/**
 * Calculates geographical distance and area of polygons.
 */
class GeoMeasure {

	private GeoMeasure() {
	}

	private static GeodeticCalculator newCalculator() {
		return new GeodeticCalculator(Projection.wgs84);
	}

	/**
	 * Calculates orthodromic distance with a new calculator object. <br/>
	 * It is equivalent to
	 * <pre>
	 *     GeodeticCalculator gc = new GeodeticCalculator(Projection.wgs84);
	 *     return GeoMeasure.orthodromicDistance(gc, x1, y1, x2, y2);
	 * </pre>
	 */
	static double orthodromicDistance(double x1, double y1, double x2, double y2) {
		return orthodromicDistance(newCalculator(), x1, y1, x2, y2);
	}

	/**
	 * Here x is latitude and y longitude; GeodeticCalculator takes longitude first, hence the
	 * swap. The result is in metres on the WGS84 ellipsoid.
	 */
	static double orthodromicDistance(GeodeticCalculator gc, double x1, double y1, double x2, double y2) {
		gc.setStartingGeographicPoint(y1, x1);
		gc.setDestinationGeographicPoint(y2, x2);
		return gc.getOrthodromicDistance();
	}

	/**
	 * Calculates area of the polygon
	 *
	 * @param coords array of doubles. Each pair of values describe latitude and longitude in that order
	 * @return area of the polygon in square meters
	 */
	static double area(double[] coords) {
		try {
			GeometryFactory gf = JTSFactoryFinder.getGeometryFactory();
			Coordinate[] ca = new Coordinate[coords.length / 2];
			for (int index = 0, i = 0; index < coords.length; index += 2, i++) {
				ca[i] = new Coordinate(coords[index+1], coords[index]); //JTS x = lon, y = lat
			}
			// JTS needs a closed ring, so the first point is appended when the caller left the
			// polygon open.
			if (!ca[0].equals2D(ca[ca.length-1])) {
				ca = Arrays.copyOf(ca, ca.length+1);
				ca[ca.length-1] = ca[0];
			}
			// Fewer than three distinct points make ring creation throw, which surfaces as the
			// error below.
			Polygon p = gf.createPolygon(gf.createLinearRing(ca), null);
			Geometry g2 = JTS.transform(p, Projection.toWebMercator);
			return g2.getArea();
		} catch (Exception e) {
			throw UtilitiesError.error(e, "Couldn't calculate area");
		}
	}

	private static class Projection {

		static final MathTransform toWebMercator;
		static final DefaultGeographicCRS wgs84 = DefaultGeographicCRS.WGS84; // EPSG:4326

		static {
			try {
				// The true flag forces longitude-first axis order, matching the x = lon, y = lat
				// coordinates built in area().
				CoordinateReferenceSystem wmCrs = CRS.decode("EPSG:3857", true);
				toWebMercator = CRS.findMathTransform(wgs84, wmCrs);
			} catch (FactoryException e) {
				throw UtilitiesError.getRuntimeException(e);
			}
		}
	}
}
